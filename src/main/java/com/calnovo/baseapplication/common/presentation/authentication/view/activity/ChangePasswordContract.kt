/*
 * Declares the two user actions the change-password presenter handles: submit and cancel.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

interface ChangePasswordContract {
    fun changePasswordProcess(currentPassword: String, newPassword: String, confirmNewPassword: String)
    fun clickOnCancel()
}

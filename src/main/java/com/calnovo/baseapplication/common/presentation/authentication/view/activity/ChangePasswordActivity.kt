/*
 * Builds the change-password screen and passes each button tap to ChangePasswordPresenter, which
 * answers through the ChangePasswordView callbacks. The presenter is given the IO and main-thread
 * schedulers along with the use case and the navigator. Every failure callback ends in the same
 * long snackbar, and success in a long toast.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import app.authentication.presenter.ChangePasswordPresenter
import app.ui.helpers.getErrorFromResource
import app.ui.helpers.getSnackBar
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Changes the signed-in user's password: the current one, the new one twice.
 */
open class ChangePasswordActivity : BaseActivity(), ChangePasswordView {

    private lateinit var presenter: ChangePasswordPresenter
    private val progressDialog by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before the click listeners that call it, and it takes this
        // activity as its view.
        presenter = ChangePasswordPresenter(this, applicationComponent.passwordChangeUseCase(), Schedulers.io(),
            AndroidSchedulers.mainThread(), activityModule.navigator())
        setContentView(R.layout.activity_change_password)
        // The three fields are read at tap time, so the presenter gets the current text. The
        // length, whitespace and match checks are left to it, and it reports them through the
        // callbacks below.
        findViewById<android.view.View>(R.id.submit).setOnClickListener {
            presenter.changePasswordProcess(text(R.id.current_password), text(R.id.new_password), text(R.id.confirm_password))
        }
        findViewById<android.view.View>(R.id.cancel).setOnClickListener { presenter.clickOnCancel() }
    }

    /**
     * Returns the field's current text as a plain string.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    override fun notifySuccess() = Toast.makeText(this, R.string.change_password_success, Toast.LENGTH_LONG).show()

    /**
     * The error code picks a resource message, and errorMessage is passed along with it to
     * getErrorFromResource.
     */
    override fun onAuthenticationFailed(errorCode: String, errorMessage: String) = showError(getErrorFromResource(errorCode, errorMessage))

    override fun incorrectNewPasswordLength() = showError(getString(R.string.password_length_error))

    override fun incorrectNewPasswordWhiteSpaces() = showError(getString(R.string.password_white_spaces_error))

    override fun passwordsMismatch() = showError(getString(R.string.password_mismatch_error))

    override fun onNetworkError() = showError(getString(R.string.network_error))

    override fun onUnexpectedError() = showError(getString(R.string.unexpected_error))

    /**
     * The dialog is built lazily on first use, so a screen that never loads never creates it.
     */
    override fun showLoading() = progressDialog.show()

    override fun hideLoading() = progressDialog.dismiss()

    /**
     * The snackbar helper may return null, and then nothing is shown. The line limit comes from an
     * integer resource.
     */
    private fun showError(message: String) {
        getSnackBar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }
}

/*
 * Callbacks the options dialog sends to its host activity: a plan picked by id, or by purchase
 * mode and SKU, and clicks on the legal links.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import app.issue.subscription.PurchaseModeResolver.PurchaseMode

interface SubscriptionModesDialogListener {

    fun onSubscriptionOptionSelected(id: Int)
    fun onGoogleIapSubscriptionOptionSelected(id: Int, purchaseMode: PurchaseMode, sku: String)
    fun onClickTerms()
    fun onClickPolicy()
}

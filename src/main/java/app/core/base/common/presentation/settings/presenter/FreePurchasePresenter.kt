package app.core.base.common.presentation.settings.presenter

import app.ui.presenter.BasePresenter2

/**
 * The payment summary's presenter: the saved payment profile, and its deletion.
 */
interface FreePurchasePresenter : BasePresenter2 {
    fun fetchUserPaymentProfile()
    fun fetchAutoRenewableSubscriptions()
    fun deletePaymentMethod(profileId: Long, profileType: String)
    fun navigateToUpdatePaymentInfo(actionKey: Int, sourceScreen: String)
}

/*
 * Callback that hands a loaded subscription list to the presenter's updateMagazinePriceAndModel,
 * along with the coupon code and the add-coupon-dialog flag given to the constructor, both passed
 * on unchanged.
 */
package app.issue.subscription

import data.remote.model.dto.SubscriptionDto

internal class MagazinePriceUpdater(private val couponCode: String?,
                                    private val presenter: PurchaseConfirmationPresenter,
                                    private val issueId: Int?,
                                    private val pubId: Int?,
                                    private val countryCode: String?,
                                    private val updateAddCouponDialog: Boolean) : (List<SubscriptionDto>) -> Unit {

    override fun invoke(subscriptionDtoList: List<SubscriptionDto>) {
        presenter.updateMagazinePriceAndModel(subscriptionDtoList, updateAddCouponDialog, couponCode)
    }
}

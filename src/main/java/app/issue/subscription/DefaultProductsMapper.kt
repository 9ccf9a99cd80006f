/*
 * Rx mapping function that takes the subscription list from a publication's details and lets the
 * presenter choose the default products from it. A null publicationDetails throws
 * NullPointerException through the !! operator.
 */
package app.issue.subscription

import data.remote.model.dto.IssueOrPublication
import data.remote.model.dto.SubscriptionDto
import rx.functions.Func1

internal class DefaultProductsMapper(private val presenter: PurchaseConfirmationPresenter,
                                     private val issueId: Int?,
                                     private val pubId: Int?,
                                     private val countryCode: String?,
                                     private val updateAddCouponDialog: Boolean) : Func1<IssueOrPublication, List<SubscriptionDto>> {
    override fun call(issueOrPublication: IssueOrPublication): List<SubscriptionDto> {
        return presenter.defaultProducts(issueOrPublication.publicationDetails!!.subscriptionDtos)
    }
}

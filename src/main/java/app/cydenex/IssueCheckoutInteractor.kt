package app.cydenex

import app.library.api.EntitlementApiRepository
import app.library.user.UserManagerRepository

/** Checks an issue out (callers pass the publication id, then the issue id) for the signed-in user through the entitlement API, or returns it. */
class IssueCheckoutInteractor(
    private val entitlementApiRepository: EntitlementApiRepository,
    private val userManagerRepository: UserManagerRepository
) : IssueCheckoutUseCase {

    override fun checkout(publicationId: Int, issueId: Int) =
        entitlementApiRepository.checkout(userManagerRepository.getUserId(), publicationId, issueId)

    override fun uncheckout(publicationId: Int, issueId: Int) =
        entitlementApiRepository.uncheckout(userManagerRepository.getUserId(), publicationId, issueId)
}

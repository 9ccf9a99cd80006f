/*
 * Restores a user's Google Play purchases and resolves a device id, using suspending calls that
 * wait for the first item of each Rx observable. restorePurchases gathers in-app and subscription
 * purchases, turns them into request items and sends one restore request with the user's country
 * code. getDeviceId looks up the id list for a udid and creates a new id when the first entry does
 * not match.
 */
package app.cydenex

import app.data.billing.PurchaseDto
import app.data.api.commerce.PurchaseRequestItem
import app.data.api.commerce.RestorePurchasesRequest
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import app.library.api.CommerceApiRepository
import app.repository.iap.GoogleIapRepository
import app.library.user.UserManagerRepository
import kotlinx.coroutines.rx1.awaitFirst

class GoogleInAppPurchaseInteractorImpl(
    private val countryCurrencyInteractor: CountryCurrencyInteractor,
    private val authenticationApiRepository: AuthenticationApiRepository,
    private val googleIapRepository: GoogleIapRepository,
    private val userManagerRepository: UserManagerRepository,
    private val commerceApiRepository: CommerceApiRepository
) : StoreSessionRepository {

    override suspend fun restorePurchases(userId: Long) {
        val inApps = getPurchasesList("inapp")
        val subscriptions = getPurchasesList("subs")
        val purchaseList = mutableListOf<PurchaseDto>()
        purchaseList.addAll(inApps)
        purchaseList.addAll(subscriptions)
        // With no purchases of either type, no restore request is sent and the restore fails.
        if (purchaseList.isNotEmpty()) {
            // Each purchase becomes a request item holding only its product id, purchase token and
            // transaction date.
            val purchases = purchaseList.map { item -> PurchaseRequestItem(item.productId, item.purchaseToken, item.transactedDate) }
            // The country code is worked out from the user's locale code, not from the device.
            val countryCode = countryCurrencyInteractor.getCountryCode(userManagerRepository.cydenexLocaleCode)
            val restorePurchasesRequest = RestorePurchasesRequest(userId,
                1,
                0,
                0,
                userManagerRepository.cydenexId, countryCode, 1, purchases)
            // awaitFirst suspends until the first emission, so a failed request is thrown to the
            // caller of restorePurchases.
            commerceApiRepository.restoreGooglePurchases(restorePurchasesRequest).awaitFirst()
        } else {
            throw Throwable("No issues to restore")
        }
    }

    override suspend fun getDeviceId(udid: String): Long {
        val devicesIdList = getDevicesList(udid)
        // Only the first entry is checked, so a list whose first udid differs leads to a new id
        // being created even if a later entry matches.
        return if (devicesIdList.isNotEmpty() && devicesIdList.first().udid == udid) devicesIdList.first().id else createDeviceId(udid).id
    }

    private suspend fun getPurchasesList(skuType: String) =
        googleIapRepository.requestPurchasesList(skuType).awaitFirst()

    private suspend fun getDevicesList(udid: String) =
        authenticationApiRepository.getZenithAccountId(udid).awaitFirst()

    private suspend fun createDeviceId(udid: String) =
        authenticationApiRepository.createZenithAccountId(udid).awaitFirst()

}

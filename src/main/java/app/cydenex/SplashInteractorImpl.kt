/*
 * Runs the splash-screen startup sequence as one RxJava chain, ending with a guest-entitlement
 * check run as a coroutine. Each step is a private method that returns an Observable, and
 * checkInitialData links them with flatMap, so a step starts only after the one before it emits.
 * Some steps turn their errors into true through small handler objects, so a failure there does
 * not stop startup. Other steps have no handler, and an error in them ends the whole chain. The
 * two onboarding queries read repositories directly and are separate from the chain.
 */
package app.cydenex

import com.ten.carcraftmag.R
import analytics.repository.AnalyticsRepository as CalnovoAnalyticsRepository
import com.calnovo.baseapplication.common.domain.exception.AndroidVersionException
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.domain.repository.api.SettingsApiRepository
import com.calnovo.baseapplication.common.domain.repository.app.AppInformationRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository as ConfigurationRepository2
import app.library.issues.LibraryIssueRepository
import app.library.issues.ProjectConfigurationRepository
import com.calnovo.baseapplication.common.domain.repository.resources.ResourcesRepository
import app.library.user.UserManagerRepository
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.Emitter
import rx.Observable
import rx.functions.Func1

/**
 * projectId is used only when sending the user locale, and coroutineDispatchers only by the guest
 * merge coroutine.
 */
class SplashInteractorImpl(
    private val newsstandsApiRepository: NewsstandsApiRepository,
    private val authenticationApiRepository: AuthenticationApiRepository,
    private val settingsApiRepository: SettingsApiRepository,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val calnovoSdkInteractor: IssueManager,
    private val userManagerRepository: UserManagerRepository,
    private val configurationRepository: ConfigurationRepository2,
    private val calnovoAnalyticsRepository: CalnovoAnalyticsRepository,
    private val projectConfigurationRepository: ProjectConfigurationRepository,
    private val paymentProfileMatchCountryInteractor: PaymentProfileMatchCountryInteractor,
    private val issueDatesMigrationInteractor: IssueDateMigrationUseCase,
    private val resourcesRepository: ResourcesRepository,
    private val guestUserMigrationInteractor: GuestEntitlementsMerger,
    private val appInformationRepository: AppInformationRepository,
    private val projectId: Int,
    private val coroutineDispatchers: ReaderCoroutineDispatchers
) : OnboardingState {

    override fun checkInitialData(): Observable<Boolean> {
        // The clock starts when this method is called, not when the chain is subscribed. Time
        // spent before subscription therefore counts toward the minimum splash duration.
        val initialTime = System.currentTimeMillis()
        // The step order matters: the version check runs after the cydenex ids are set, and the
        // minimum-duration delay comes before the sync and merge steps. An error from
        // getCydenexInfo, checkMatchedCountry, migratePublishDates or the guest merge reaches the
        // subscriber. Errors in the other steps are replaced by true.
        return getCydenexInfo()
            .flatMap { verifyVersion() }
            .flatMap { getProjectConfiguration() }
            .flatMap { sendUserLocale() }
            .flatMap { checkMatchedCountry() }
            .flatMap { migratePublishDates() }
            .flatMap { delayUntilMinThreshold(initialTime) }
            .flatMap { checkExternalSyncNeeded() }
            .flatMap { checkGuestUserMergeNeeded() }
    }

    override fun hasSeenOnboarding(): Boolean = userManagerRepository.hasSeenOnboarding()

    /**
     * A count of zero or below means there are no onboarding cards.
     */
    override fun hasOnboardingCards(): Boolean = configurationRepository.getNumberOnboardingCards() > 0

    private fun checkGuestUserMergeNeeded(): Observable<Boolean> {
        // Bridges a suspend call into the Rx chain. A failure in the string lookup or in the merge
        // is sent to onError. The merge's own return value is not passed on.
        return Observable.create({ emitter ->
            val mergeGuestUser: suspend () -> Unit = {
                val analyticScreenName = resourcesRepository.getString(R.string.an_screen_splash)
                guestUserMigrationInteractor.shouldMergeGuestUserEntitlements(analyticScreenName)
            }

            launchTask(
                mergeGuestUser,
                doOnSuccess = { emitter.onCompleted() },
                doOnError = { emitter.onError(it) },
                coroutineDispatchers = coroutineDispatchers
            )
        }, Emitter.BackpressureMode.DROP)
    }

    /**
     * The sync runs only when the auth options contain "fh_signin" and a remote identifier is
     * present. Its result and any error are both mapped to true, so a failed sync never blocks the
     * splash.
     */
    private fun checkExternalSyncNeeded(): Observable<Boolean> =
        if (isFHSignInAvailable() && userManagerRepository.getRemoteIdentifier().isNotEmpty())
            authenticationApiRepository.callSyncTrigger(
                userManagerRepository.getRemoteIdentifier(), userManagerRepository.getUserId().toString(),
                userManagerRepository.getExternalAppId(), userManagerRepository.getExternalHandler()
            ).flatMap { toTrue(true) }
                .onErrorResumeNext { toTrue(true) }
        else toTrue(true)

    private fun isFHSignInAvailable() =
        configurationRepository.getAuthOptions().contains("fh_signin")

    /**
     * Ignores its argument so it can be used directly as a flatMap function.
     */
    private fun toTrue(@Suppress("UNUSED_PARAMETER") unused: Any): Observable<Boolean> =
        Observable.just(true)

    /**
     * This step has no error handler, so a failure while saving the matched country ends
     * checkInitialData with that error.
     */
    private fun checkMatchedCountry(): Observable<Boolean> =
        with(userManagerRepository) {
            paymentProfileMatchCountryInteractor.savePaymentProfileMatchedCountry(
                getPaymentProfileCountryCode(),
                getPaymentProfileStateCode()
            ).map { true }
        }

    private fun getCydenexInfo(): Observable<Boolean> {
        // All three Observables are built before the branch, and the device country is read at
        // this point. Only the Observable picked inside flatMap is then chained into the result.
        val hasCydenexInfoDDBB = newsstandsDatabaseRepository.hasCydenexInfo()
        val getCydenexInfoDDBB = newsstandsDatabaseRepository.getCydenex()
        val getCydenexInfoRequest = newsstandsApiRepository.getCydenexInfo(Locale.getDefault().country)
        return hasCydenexInfoDDBB.flatMap { existsInDDBB: Boolean ->
            if (existsInDDBB) {
                // This stored path sets the id only for analytics and the SDK. The user manager
                // ids were saved when the cydenex was first fetched.
                getCydenexInfoDDBB.flatMap { cydenexDb: CydenexInfo ->
                    cydenexDb.run {
                        calnovoAnalyticsRepository.setCydenexId(cydenexId)
                        calnovoSdkInteractor.setCydenexId(cydenexId)
                        Observable.just(true)
                    }
                }
            } else {
                // The cydenex is chosen by the device country. Its result is whatever
                // insertCydenex emits.
                getCydenexInfoRequest.flatMap { cydenexApi: CydenexInfo ->
                    cydenexApi.run {
                        userManagerRepository.setCydenexId(cydenexId)
                        userManagerRepository.setCydenexLocaleCode(localeCode)
                        calnovoAnalyticsRepository.setCydenexId(cydenexId)
                        calnovoSdkInteractor.setCydenexId(cydenexId)
                        newsstandsDatabaseRepository.insertCydenex(cydenexApi)
                    }
                }
            }
        }
    }

    /**
     * The minimum version comes from the settings API. MinVersionErrorHandler lets only
     * AndroidVersionException through and turns network or parsing errors into true.
     */
    private fun verifyVersion(): Observable<Boolean> =
        settingsApiRepository.getMinCoreVersion()
            .flatMap { isAllowedVersion(it.minVersion, appInformationRepository.getCoreVersion()) }
            .onErrorResumeNext(MinVersionErrorHandler)

    // Compares major, minor and patch parts; fails only when the core version is below the minimum.
    private fun isAllowedVersion(minVersion: String, coreVersion: String): Observable<Boolean> {
        // A part that is not a number makes toInt throw. Inside flatMap that throw becomes an Rx
        // error, which MinVersionErrorHandler then turns into true. Parts after the third are
        // ignored. Example: min "2.3.0" and core "2.10.1" give equal majors, then 3 < 10, so the
        // result is true.
        val minVersionArray = minVersion.split(".").map(String::toInt)
        val coreVersionArray = coreVersion.split(".").map(String::toInt)
        // Each part is compared as a number, and the parts must include at least major, minor and
        // patch.
        if (minVersionArray[0].compareTo(coreVersionArray[0]) < 0) return Observable.just(true)
        if (minVersionArray[0].compareTo(coreVersionArray[0]) > 0) return Observable.error(
            AndroidVersionException.minVersionException()
        )
        if (minVersionArray[0] == coreVersionArray[0]) {
            if (minVersionArray[1].compareTo(coreVersionArray[1]) < 0) return Observable.just(true)
            if (minVersionArray[1].compareTo(coreVersionArray[1]) > 0) return Observable.error(
                AndroidVersionException.minVersionException()
            )
            if (minVersionArray[1] == coreVersionArray[1]) {
                if (minVersionArray[2].compareTo(coreVersionArray[2]) < 0) return Observable.just(true)
                if (minVersionArray[2].compareTo(coreVersionArray[2]) > 0) return Observable.error(
                    AndroidVersionException.minVersionException()
                )
                if (minVersionArray[2] == coreVersionArray[2]) return Observable.just(true)
            }
        }
        return Observable.just(true)
    }

    private fun getProjectConfiguration(): Observable<Boolean> =
        newsstandsApiRepository.getProjectConfiguration()
            .flatMap {
                // Both country lists are saved before true is emitted. If the request fails,
                // ProjectConfigErrorHandler skips the saving and emits true.
                projectConfigurationRepository.insertCountriesConsentRequired(it.countriesRequiringConsent)
                projectConfigurationRepository.insertCountriesDefaultCurrency(it.countriesDefaultCurrencies)
                Observable.just(true)
            }.onErrorResumeNext(ProjectConfigErrorHandler)

    private fun sendUserLocale(): Observable<Boolean> =
        if (userManagerRepository.isUserLogged) {
            val userId = userManagerRepository.getUserId()
            // Locale.toString gives the language and country joined by an underscore, for example
            // "en_US".
            val locales = Locale.getDefault().toString()
            authenticationApiRepository.setUserPreferences(projectId, userId, locales)
                .flatMap { toTrue(it) }
                .onErrorResumeNext(LocaleErrorHandler)
        } else {
            Observable.just(true)
        }

    /**
     * The return type is taken from the migration use case. Having no error handler, a migration
     * failure ends the chain.
     */
    private fun migratePublishDates() =
        issueDatesMigrationInteractor.migrateIssueAndBookmarksPublishDate()

    /**
     * The delay is the remaining time, 3000 minus the elapsed milliseconds. If 1200 ms have
     * passed, the delay is 1800 ms. If 4000 ms have passed, the value is -1000, which maxOf clamps
     * to 0 so there is no wait. RxJava's delay without a scheduler waits on the computation
     * scheduler.
     */
    private fun delayUntilMinThreshold(initialTime: Long): Observable<Boolean> =
        Observable.just(SPLASH_MIN_DURATION - (System.currentTimeMillis() - initialTime))
            .flatMap { time: Long -> Observable.just(time).delay(maxOf(time, 0L), TimeUnit.MILLISECONDS) }
            .flatMap { Observable.just(true) }

    /**
     * These handlers are stateless singletons shared by every call. This one keeps the
     * version-too-low error so the caller can react to it.
     */
    private object MinVersionErrorHandler : Func1<Throwable, Observable<Boolean>> {
        override fun call(throwable: Throwable): Observable<Boolean> =
            if (throwable is AndroidVersionException) Observable.error(throwable) else Observable.just(true)

    }

    /**
     * Any failure to send the locale is ignored, and the step emits true.
     */
    private object LocaleErrorHandler : Func1<Throwable, Observable<Boolean>> {
        override fun call(throwable: Throwable): Observable<Boolean> = Observable.just(true)
    }

    private object ProjectConfigErrorHandler : Func1<Throwable, Observable<Boolean>> {
        override fun call(throwable: Throwable): Observable<Boolean> = Observable.just(true)
    }

    companion object {
        // Minimum time the splash screen is shown, in milliseconds.
        private const val SPLASH_MIN_DURATION = 3000L
    }
}

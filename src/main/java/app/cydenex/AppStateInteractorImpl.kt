/*
 * Builds device metadata for the app by combining app and device facts, the current user and
 * publisher configuration, and passes other queries and analytics calls straight to the injected
 * repositories. getDeviceMetadata zips a one-shot observable built from appInformationRepository
 * with the user observable from the authentication database. It reads the publisher fields from
 * configurationRepository at the moment each pair is combined. The class keeps no state of its
 * own, and every getter reads its repository again on each access.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository
import android.util.SparseArray
import com.calnovo.baseapplication.common.domain.repository.app.AppInformationRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.library.issues.AuthenticationDatabaseRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.data.database.model.UserTable
import com.calnovo.sdk.domain.repository.ConnectivityRepository
import data.device.model.AppInformation
import rx.Emitter
import rx.Observable
import app.device.model.DeviceInfo
import settings.model.SettingItem

class AppStateInteractorImpl(private val authenticationDatabaseRepository: AuthenticationDatabaseRepository,
                             private val userManagerRepository: UserManagerRepository,
                             private val appInformationRepository: AppInformationRepository,
                             private val settingsConfigurationInteractor: SettingsConfigurationInteractor,
                             private val analyticsRepository: AnalyticsRepository,
                             private val connectivityRepository: ConnectivityRepository,
                             private val configurationRepository: ConfigurationRepository)
    : AppStateInteractor {


    /**
     * A new observable is built on each access, and the repository properties are read only when
     * it is subscribed. The values therefore reflect the subscription moment, not the time the
     * property was read.
     */
    private val appInformation: Observable<AppInformation>
        get() = Observable.create<AppInformation>({ emitter ->
            emitter.onNext(AppInformation(appInformationRepository.platform,
                    appInformationRepository.deviceInformation,
                    appInformationRepository.androidVersion,
                    appInformationRepository.deviceModel,
                    appInformationRepository.deviceId,
                    appInformationRepository.appVersion,
                    appInformationRepository.coreVersion,
                    appInformationRepository.batteryLevel,
                    appInformationRepository.totalSpace,
                    appInformationRepository.freeSpace,
                    appInformationRepository.networkType,
                    appInformationRepository.countryCode,
                    appInformationRepository.language))
            // Completing after a single item limits the zip in getDeviceMetadata to at most one
            // result.
            emitter.onCompleted()
        }, Emitter.BackpressureMode.DROP)

    /**
     * Zip pairs the single AppInformation with the first UserTable, so at most one DeviceInfo is
     * emitted, and none if the user observable completes empty. A null user, id or email becomes
     * an empty string. For example, a user with id 42 and a null email gives "42" and "".
     */
    override fun getDeviceMetadata(): Observable<DeviceInfo> = Observable.zip(appInformation, userInformation,
            { appInformation, userInformation ->
                DeviceInfo(appInformation.platform,
                        appInformation.deviceInformation, appInformation.androidVersion, appInformation.deviceModel,
                        appInformation.deviceId, appInformation.appVersion, appInformation.coreVersion,
                        appInformation.batteryLevel, appInformation.totalSpace, appInformation.freeSpace,
                        appInformation.networkType,
                        userInformation?.id?.toString() ?: "", userInformation?.email ?: "",
                        appInformation.countryCode, appInformation.language,
                        configurationRepository.publisherId, configurationRepository.publisherName,
                        configurationRepository.publicationId, configurationRepository.authOptions)
            })

    override val settingsItem: List<SettingItem>
        get() = settingsConfigurationInteractor.settingItems

    /**
     * Each access returns the authentication repository's user observable, the same source zipped
     * in getDeviceMetadata.
     */
    override val userInformation: Observable<UserTable>
        get() = authenticationDatabaseRepository.user

    override fun hasContactUsUrl(): Boolean = configurationRepository.hasContactUsUrl()

    override val isConnectedToInternet: Boolean
        get() = connectivityRepository.isConnected

    override val isUserLogged: Boolean
        get() = userManagerRepository.isUserLogged

    /**
     * A null params map selects the overload without parameters; otherwise the map is forwarded as
     * is.
     */
    override fun trackAnalyticsAction(nameResource: Int, params: SparseArray<String>?) {
        if (params == null) {
            this.analyticsRepository.trackAction(nameResource)
        } else {
            this.analyticsRepository.trackAction(nameResource, params)
        }
    }

    /**
     * Follows the same null rule as trackAnalyticsAction, but records a click.
     */
    override fun trackAnalyticsClick(nameResource: Int, params: SparseArray<String>?) {
        if (params == null) {
            this.analyticsRepository.trackClick(nameResource)
        } else {
            this.analyticsRepository.trackClick(nameResource, params)
        }
    }
}

/*
 * Contracts for the settings-side data. AppStateInteractor exposes device metadata, setting
 * entries, the stored user, login and connectivity flags, and two analytics tracking calls.
 * SettingsConfigurationInteractor only lists setting items.
 */
package app.cydenex

import android.util.SparseArray
import app.device.model.DeviceInfo
import com.calnovo.baseapplication.common.data.database.model.UserTable
import rx.Observable
import settings.model.SettingItem

/** The settings and help screens' data: device facts, settings entries, connectivity, tracking. */
interface AppStateInteractor {
    fun getDeviceMetadata(): Observable<DeviceInfo>
    val settingsItem: List<SettingItem>
    val userInformation: Observable<UserTable>
    fun hasContactUsUrl(): Boolean
    val isConnectedToInternet: Boolean
    val isUserLogged: Boolean
    fun trackAnalyticsAction(nameResource: Int, params: SparseArray<String>?)
    fun trackAnalyticsClick(nameResource: Int, params: SparseArray<String>?)
}

interface SettingsConfigurationInteractor {
    val settingItems: List<SettingItem>
}

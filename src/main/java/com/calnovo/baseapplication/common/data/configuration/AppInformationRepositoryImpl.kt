/*
 * Reports app and device facts read from the Android framework: the package version name, a core
 * version string resource, Build fields, data-partition storage, battery level, active network
 * type and default locale. It also serves string resources, so one object fills both
 * AppInformationRepository and ResourcesRepository. Every getter reads fresh values on each call,
 * and several turn a missing value into "" instead of null.
 */
package com.calnovo.baseapplication.common.data.configuration

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import com.calnovo.baseapplication.common.domain.repository.app.AppInformationRepository
import com.calnovo.baseapplication.common.domain.repository.resources.ResourcesRepository
import com.ten.carcraftmag.R
import java.util.Locale

/**
 * Facts about the app (package version, core version resource) and the device (Build, storage,
 * battery, network, locale).
 */
class AppInformationRepositoryImpl(private val context: Context) : AppInformationRepository, ResourcesRepository {

    /**
     * This is a getter, not a stored value, so each access makes a new StatFs and reports the data
     * partition's current totals.
     */
    private val storage get() = StatFs(Environment.getDataDirectory().path)

    override fun getString(resId: Int): String = context.getString(resId)

    override fun getPlatform() = "Android"

    override fun getDeviceInformation() = "${Build.MANUFACTURER} ${Build.MODEL}"

    override fun getAndroidVersion(): String = Build.VERSION.RELEASE

    override fun getDeviceModel(): String = Build.MODEL

    override fun getDeviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * A null versionName becomes "" so callers always get a String.
     */
    override fun getAppVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    override fun getCoreVersion(): String = context.getString(R.string.config_core_version)

    /**
     * Registering a null receiver for the sticky battery intent just returns its last broadcast.
     * EXTRA_LEVEL is the raw level on the battery's own scale, and a missing extra yields "-1".
     */
    override fun getBatteryLevel(): String =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)?.toString() ?: ""

    override fun getTotalSpace() = storage.totalBytes.toString()

    override fun getFreeSpace() = storage.availableBytes.toString()

    @Suppress("DEPRECATION")
    override fun getNetworkType(): String =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.typeName ?: ""

    override fun getCountryCode(): String = Locale.getDefault().country

    override fun getLanguage(): String = Locale.getDefault().language
}

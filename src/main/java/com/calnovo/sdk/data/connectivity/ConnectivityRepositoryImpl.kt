/*
 * Reads the active network from ConnectivityManager's deprecated NetworkInfo API on each access;
 * with no active network, both properties read false.
 */
package com.calnovo.sdk.data.connectivity

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.calnovo.sdk.domain.repository.ConnectivityRepository

@Suppress("DEPRECATION")
class ConnectivityRepositoryImpl(application: Application) : ConnectivityRepository {

    private val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override val isConnected: Boolean
        get() = manager.activeNetworkInfo?.isConnected == true

    /**
     * Only TYPE_MOBILE counts; any other network type reads false.
     */
    override val isMobileData: Boolean
        get() = manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
}

/*
 * Holds the single SDK instance: initialize builds it and starts its downloader, and sdk returns
 * it or throws SdkNotInitialized until initialize has run.
 */
package com.calnovo.sdk

import android.app.Application

object CalnovoPro {

    private var instance: CalnovoProSDK? = null

    fun initialize(
        application: Application,
        calnovoApiConfiguration: CalnovoApiConfiguration,
        calnovoConfiguration: CalnovoConfiguration
    ) {
        instance = SdkManager(application, calnovoApiConfiguration, calnovoConfiguration)
        instance?.engine?.startDownloader()
    }

    fun sdk(): CalnovoProSDK {
        return this.instance ?: throw CalnovoErrorType.SdkNotInitialized()
    }

}

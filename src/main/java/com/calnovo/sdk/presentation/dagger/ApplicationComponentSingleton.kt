/*
 * Holds the one ApplicationComponent that the SDK reads its shared objects from.
 */
package com.calnovo.sdk.presentation.dagger

import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.presentation.dagger.component.ApplicationComponent

/**
 * The SDK's object graph, set by CalnovoPro.initialize.
 */
object ApplicationComponentSingleton {

    private var applicationComponent: ApplicationComponent? = null

    /**
     * Throws SdkNotInitialized until setApplicationComponent has run. A later set replaces the
     * held component.
     */
    @JvmStatic
    fun getApplicationComponent(): ApplicationComponent = applicationComponent ?: throw CalnovoErrorType.SdkNotInitialized()

    @JvmStatic
    fun setApplicationComponent(component: ApplicationComponent) {
        applicationComponent = component
    }
}

/*
 * Holds one Activity and returns that same instance on each call.
 */
package com.calnovo.sdk.presentation.dagger.module

import android.app.Activity

class ActivityModule(private val activity: Activity) {

    internal fun activity(): Activity = activity
}

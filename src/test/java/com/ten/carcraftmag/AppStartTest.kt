/*
 * Checks under Robolectric that the manifest starts the app correctly: the application object is a
 * CalnovoApplication, the package's launch intent names SplashActivity, and that activity comes up
 * visible when built from that intent.
 */
package com.ten.carcraftmag

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calnovo.baseapplication.common.presentation.splash.view.activity.SplashActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsFromItsManifest() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is CalnovoApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        // setup() takes the activity through create, start, resume and the first layout, so its
        // window is attached and isShown can be true.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(splash.window.decorView.isShown)
    }
}

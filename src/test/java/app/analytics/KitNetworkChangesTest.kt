/*
 * A single test checks that a network listener registered on FenravoKit is still called after the
 * root activity is recreated. It builds AuthenticationActivity, recreates it as a rotation would,
 * sends a CONNECTIVITY_ACTION broadcast and idles the main looper so the receiver runs. It then
 * expects exactly one callback.
 */
package app.analytics

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import fi.fenravo.kit.sanomakit_base.FenravoKit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.OnTheStandIn

/** The kit's network listeners, as the Application starts the kit; a class of its own, so no earlier test's root activity is on record. */
@RunWith(RobolectricTestRunner::class)
class KitNetworkChangesTest : OnTheStandIn() {

    @Test
    fun networkChangesStillReachTheListenersAfterTheRootActivityIsRotated() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val heard = mutableListOf<Boolean>()
        // Records each value the kit passes to its network listeners.
        FenravoKit.getInstance().addNetworkListener { heard.add(it) }

        // recreate() destroys and rebuilds the activity, as a configuration change does.
        Robolectric.buildActivity(AuthenticationActivity::class.java).setup().recreate()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcasts are delivered on the main looper; without this idle, heard would stay empty.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one call: a receiver that was lost or registered twice would give 0 or 2.
        assertEquals(1, heard.size)
    }
}

/*
 * Drives the app's main screens under Robolectric. Each test launches screens with
 * Robolectric.buildActivity, then follows the Intent each screen starts through nextStarted, which
 * polls the shadow application while idling the main looper. Assertions read views, dialogs, the
 * local database and the analytics events recorded by backend. Waits are bounded polls that idle
 * the looper and sleep, so work off the main thread has time to finish. One test edits the shared
 * backend data and resets it in a finally block, and the onboarding test's second splash relies on
 * state stored by its first pass.
 */
package com.ten.carcraftmag

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import app.navigation.ActivityNavigator
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomNavigationView
import com.calnovo.baseapplication.common.presentation.deeplink.DeepLinkActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.splash.view.activity.SplashActivity
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment
import com.calnovo.baseapplication.onboarding.presentation.view.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AnalyticsRoutes
import standin.OnTheStandIn

/** The app's start, onboarding, home screen and deep links, on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class AppSpineTest : OnTheStandIn() {

    /**
     * Robolectric's application context, used to build intents, read resources and reach the
     * shadow application's queue of started activities.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Idles the main looper until the shown screen starts another one (the splash waits 3 s). */
    private fun nextStarted(): Intent {
        // The 15-second deadline is checked against wall-clock time, so a screen that never starts
        // another one fails with an AssertionError rather than hanging the test.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes the intent off the shadow's queue, so each call returns a
            // different start, in the order the starts happened.
            shadowOf(app).nextStartedActivity?.let { return it }
            // Sleeping between idles gives time to work that does not run on the main looper.
            Thread.sleep(50)
        }
        throw AssertionError("no screen was started")
    }

    /**
     * setup() runs the splash through create, start and resume with the launcher intent, as a cold
     * start from the home screen would.
     */
    private fun splash() =
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    @Test
    fun firstStartStoresTheNewsstandAndShowsOnboardingThenLaterStartsGoHome() {
        splash()
        assertEquals(OnboardingActivity::class.java.name, nextStarted().component!!.className)
        // toBlocking().first() waits for the repository's first emission, so this asserts that a
        // row with a positive id was stored before onboarding.
        assertTrue(CydenexDatabaseRepository(CydenexDatabaseHelper(app)).getCydenex().toBlocking().first().cydenexId > 0)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = onboarding.findViewById<ViewPager>(R.id.vp_onboarding)
        // The pager's adapter is set later, so this idles and sleeps up to 200 times (about 5 s of
        // sleep) until it appears; once set, the remaining rounds do nothing.
        repeat(200) { if (pager.adapter == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        // One click of next per page, so the last click moves past the final page and should start
        // Home.
        repeat(pager.adapter!!.count) { onboarding.findViewById<Button>(R.id.btn_onboarding_next).performClick() }
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)

        // A second splash in the same test goes straight to Home, which only holds if the first
        // pass stored that onboarding was finished.
        splash()
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun tooOldAVersionShowsTheUpdateDialogWhoseButtonOpensThePlayStore() {
        // backend.data() is a shared JSON object, so edits lock on it. This raises the app's
        // minimum version to 11.0.0, which the test expects to be above the installed version.
        synchronized(backend.data()) { backend.data().getAsJsonObject("app").addProperty("minVersion", "11.0.0") }
        try {
            splash()
            val end = System.currentTimeMillis() + 15_000
            // Polls up to 15 s for the update dialog.
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals(Uri.parse("market://details?id=" + app.packageName), nextStarted().data)
        } finally {
            // Runs even when an assertion fails, so later tests see 9.0.0 in the shared data.
            synchronized(backend.data()) { backend.data().getAsJsonObject("app").addProperty("minVersion", "9.0.0") }
        }
    }

    @Test
    fun homeShowsTheDefaultTabFollowsTheTabExtraAndTracksTapsAndTheSession() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = home.findViewById<CalnovoBottomNavigationView>(R.id.bottom_bar)
        assertEquals(R.id.menu_shop, bar.getCurrentTabMenuId())
        // On a plain launch the shop tab is selected and its storefront fragment is on screen.
        assertTrue(home.supportFragmentManager.fragments.any { it is StorefrontFragment && it.isVisible })

        // Delivers the tab extra to the running Home, not a new one, so the bar must react in
        // onNewIntent.
        controller.newIntent(Intent().putExtra("TAB_MENU_ID_EXTRA", R.id.menu_read))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.menu_read, bar.getCurrentTabMenuId())

        bar.findViewById<android.view.View>(R.id.menu_explore).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.menu_explore, bar.getCurrentTabMenuId())
        val end = System.currentTimeMillis() + 10_000
        // Analytics reach backend asynchronously, so this polls up to 10 s for the tap event
        // before the combined check.
        while (System.currentTimeMillis() < end && !AnalyticsRoutes.received(backend).toString().contains("menu_explore")) {
            Thread.sleep(100)
        }
        val received = AnalyticsRoutes.received(backend).toString()
        // The received events must hold both the explore tap and a session start.
        assertTrue(received.contains("menu_explore") && received.contains("session_start"))
    }

    @Test
    fun coldStartOnATabExtraShowsThatTab() {
        // The tab extra given at launch picks the first tab, instead of the default shop tab.
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).putExtra("TAB_MENU_ID_EXTRA", R.id.menu_search)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.menu_search, home.findViewById<CalnovoBottomNavigationView>(R.id.bottom_bar).getCurrentTabMenuId())
    }

    @Test
    fun aTabExtraShowsThatTabsPageAndARecreatedHomeStaysOnTheUsersTab() {
        val started = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).putExtra("TAB_MENU_ID_EXTRA", R.id.menu_read)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = started.findViewById<CalnovoBottomNavigationView>(R.id.bottom_bar).getTabIds()
        // The pager page must be the position of menu_read in the bar's tab order, so bar and
        // pager stay aligned.
        assertEquals(tabs.indexOf(R.id.menu_read), started.findViewById<ViewPager>(R.id.viewpager).currentItem)

        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        controller.get().findViewById<android.view.View>(R.id.menu_read).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the activity, as on a configuration change, must keep the tab the user picked
        // and its toolbar title, not fall back to shop.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val title = controller.get().findViewById<android.widget.TextView>(R.id.toolbar_title)
        assertEquals(R.id.menu_read, controller.get().findViewById<CalnovoBottomNavigationView>(R.id.bottom_bar).getCurrentTabMenuId())
        assertTrue(title.isShown && title.text.toString() == app.getString(R.string.my_library_title))
    }

    @Test
    fun aNewDeepLinkIsTheOneTheRunningHomeChecks() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("carcraftmag://app/category/5"))).setup()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("carcraftmag://app/category/7")))
        // After newIntent, getIntent must return the second link, so Home has to replace its
        // intent rather than keep the launch link.
        assertEquals(Uri.parse("carcraftmag://app/category/7"), controller.get().intent.data)
    }

    @Test
    fun aDeepLinkOpensItsScreenAndBackFromItGoesHomeOnTheShopTab() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The presenter starts DeepLinkActivity, which routes the link to the screen it names.
        home.presenter.openDeepLink("carcraftmag://app/category/5?title=Classics")
        val deepLink = nextStarted()
        assertEquals(DeepLinkActivity::class.java.name, deepLink.component!!.className)

        Robolectric.buildActivity(DeepLinkActivity::class.java, deepLink).setup()
        val category = nextStarted()
        assertEquals(CategoryIssueListActivity::class.java.name, category.component!!.className)
        // The target screen is marked as opened from a deep link, which decides where back leads.
        assertTrue(category.getBooleanExtra(ActivityNavigator.EXTRA_IS_DEEPLINK, false))

        val screen: Activity = Robolectric.buildActivity(CategoryIssueListActivity::class.java, category).setup().get()
        screen.onBackPressed()
        val back = nextStarted()
        assertEquals(HomeActivity::class.java.name, back.component!!.className)
        // Back from a deep-linked screen starts Home on the shop tab; a missing extra reads as 0
        // and fails.
        assertEquals(R.id.menu_shop, back.getIntExtra("TAB_MENU_ID_EXTRA", 0))
    }

    @Test
    fun blockingProgressShowsAndHidesAroundWork() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.showBlockingProgress()
        // The latest dialog is the blocking progress one, since no other dialog was shown in this
        // test.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        home.hideBlockingProgress()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    /** A fragment of the app's kind, to raise a snackbar the way its screens do. */
    class RaisingFragment : ui.snackbar.SnackbarFragment() {
        /**
         * Calls the app's own snackbar path, with the flag set as the test needs.
         */
        fun raise(message: String) = showSnackbar(message, true)
    }

    @Test
    fun aSnackbarRaisedFromAFragmentReachesItsHost() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val fragment = RaisingFragment()
        // commitNow attaches the headless fragment at once, so it has a host before raising.
        home.supportFragmentManager.beginTransaction().add(fragment, "raising").commitNow()
        fragment.raise("Saved to your library")
        shadowOf(Looper.getMainLooper()).idle()
        // The snackbar text is looked up in Home's view tree, which proves the message reached the
        // host activity.
        assertEquals("Saved to your library",
            home.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}

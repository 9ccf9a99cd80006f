/*
 * Robolectric tests that drive the settings and help screens end to end against the back end that
 * OnTheStandIn provides, then check both what the screen shows and what was stored: user
 * preferences through UserManagerRepositoryImpl, rows in the Cydenex database, and the SDK's
 * preferences. Four helpers carry the flows. waitFor pumps the main looper until a condition
 * holds; accountTab hosts SettingsFragment in a bare activity and indexes its rows by text; signIn
 * goes through the real sign-in form; and started waits for the next recorded activity start and
 * consumes it. Tests that need a signed-in reader call signIn first, and stored state is read back
 * through fresh repository instances rather than through the screens.
 */
package app.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import app.settings.view.SettingsFragment
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryFragment
import com.calnovo.baseapplication.common.presentation.settings.view.activity.HowToActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.InternationalStoresActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PreferencesActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.UserProfileActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.google.gson.JsonParser
import com.ten.carcraftmag.R
import core.app.analytics.client.tracking.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AnalyticsRoutes
import standin.OnTheStandIn
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.request.RequestActivity

/** Settings and help: sign-out, preferences, international stores, how-to, the footer, contact us. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : OnTheStandIn() {

    /**
     * Application context shared by every helper and test, used for resources, preferences and the
     * database.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Repository over the app's own database, used both to seed rows such as insertCydenex and to
     * read the stored user and newsstand back.
     */
    private val database = CydenexDatabaseRepository(CydenexDatabaseHelper(app))

    /**
     * Makes up to 200 rounds of draining the main looper, checking the condition and sleeping 50
     * ms, so it waits about 10 seconds at most. The sleep gives background threads time to post
     * their results. It returns silently on timeout, so a stuck flow shows up as a failure in the
     * assertion that follows, not here.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** The account tab as home shows it; returns its host and its rows by text. */
    private fun accountTab(): Pair<AppCompatActivity, Map<String, TextView>> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme has to be set before setup runs onCreate, because the fragment's views are
        // inflated against it.
        controller.get().setTheme(R.style.AppTheme)
        val host = controller.setup().get()
        // commitNow attaches the fragment synchronously, so its views exist before the lookup on
        // the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.settings_recycler)
        // Waits until the adapter reports at least one item.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView creates child views only when it is laid out, so measuring and laying out
        // at 1080 by 4000 px makes every row that fits in that height a real child.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Every child must be a TextView or the cast throws. associateBy keys the rows by their
        // text, so if two rows had the same text the later one would win.
        return host to (0 until list.childCount).map { list.getChildAt(it) as TextView }.associateBy { it.text.toString() }
    }

    /** Signs the seed reader in through the app's sign-in form. */
    private fun signIn() {
        val signIn = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.email).setText("reader@mail.example")
        signIn.findViewById<EditText>(R.id.password).setText("correct-horse")
        signIn.findViewById<View>(R.id.submit).performClick()
        // The sign-in screen finishing is taken as the sign-in having completed.
        waitFor { signIn.isFinishing }
    }

    /**
     * Waits until an activity start has been recorded, then takes it off the queue. peek leaves it
     * there and nextStartedActivity removes it, so a second call returns the start that follows.
     */
    private fun started(host: Activity): Intent {
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun signOutForgetsTheUserAndTheAccountTabAsksToSignInAgain() {
        signIn()

        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        val userId = profile.findViewById<TextView>(R.id.profile_user_id)
        // The user id is filled in only after the profile has loaded, so the wait keys on the text
        // becoming non-empty.
        waitFor { userId.text.isNotEmpty() }
        assertEquals("reader@mail.example", profile.findViewById<TextView>(R.id.profile_email).text.toString())
        // The expected text is the profile_user_id format string filled with 42, the seeded
        // reader's id.
        assertEquals(app.getString(R.string.profile_user_id, 42L), userId.text.toString())
        profile.findViewById<View>(R.id.profile_sign_out).performClick()
        waitFor { profile.isFinishing }

        assertTrue(profile.isFinishing)
        // Sign-out must clear both stores: the logged-in flag in preferences and the user row in
        // the database.
        assertFalse(UserManagerRepositoryImpl(app).isUserLogged)
        assertNull(database.getUser().toBlocking().first())
        // A freshly built account tab must now offer the sign-in row, and that row must open
        // AuthenticationActivity.
        val (host, rows) = accountTab()
        rows.getValue(app.getString(R.string.settings_sign_in)).performClick()
        assertEquals(AuthenticationActivity::class.java.name, started(host).component!!.className)
    }

    @Test
    fun preferencesStoreTheReadingModeAndThePopUpInTheReadersPreferences() {
        val screen = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        val modes = screen.findViewById<RadioGroup>(R.id.preferences_reading_mode)
        (0 until modes.childCount).map { modes.getChildAt(it) as RadioButton }
            .first { it.text == app.getString(R.string.reading_mode_text) }.performClick()
        // Exactly one radio button may be checked after the click.
        assertEquals(1, (0 until modes.childCount).count { (modes.getChildAt(it) as RadioButton).isChecked })
        // After one click on this row, the SDK's showArticlePopup must read false.
        screen.findViewById<View>(R.id.preferences_article_popup).performClick()

        val preferences = CalnovoPro.sdk().preferences
        assertEquals(ReadMode.TEXT, preferences.defaultReaderMode)
        assertFalse(preferences.showArticlePopup)
    }

    @Test
    fun withAutomaticDownloadsOnAnIssueGrantedSinceTheLibraryOpenedIsDownloadedOnPullToRefresh() {
        database.insertCydenex(CydenexInfo(7, 3, "GBP", "en_GB")) // the newsstand the splash stores
        signIn()
        // A single click on the automatic-downloads row switches the setting on before the library
        // opens.
        Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
            .findViewById<View>(R.id.preferences_automatic_downloads).performClick()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyLibraryFragment()).commitNow()
        // The library is taken as loaded once a request for issue 100's files appears in the back
        // end's request log.
        waitFor { backend.requests().any { it.startsWith("GET /sdk/files/100/") } }

        // The back end's JSON data is changed under a lock on the same object. The new entitlement
        // for user 42 to issue 101 carries the current time, which puts it after the moment the
        // library opened.
        synchronized(backend.data()) {
            backend.data().getAsJsonObject("app").getAsJsonArray("entitlements")
                .add(JsonParser.parseString("{\"userId\": 42, \"issueId\": 101, \"entitledAt\": ${System.currentTimeMillis()}}"))
        }
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads
        // that field by reflection and calls onRefresh directly, which does what a pull gesture
        // would without touch events. Renaming that field in the library would break this line.
        val refresh = host.findViewById<SwipeRefreshLayout>(R.id.my_library_srl)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh must lead to a download of the new issue, checked by the request for its
        // first page.
        waitFor { backend.requests().any { it.startsWith("GET /sdk/files/101/") } }
        assertTrue(backend.requests().contains("GET /sdk/files/101/page_1.pdf"))
    }

    @Test
    fun choosingAnotherStoreMakesItTheNewsstandAndReopensTheShop() {
        // A second newsstand row is inserted beside the one the screen already knows, so the store
        // list should show two entries.
        database.insertCydenex(CydenexInfo(8, 3, "USD", "en_US"))
        val screen = Robolectric.buildActivity(InternationalStoresActivity::class.java).setup().get()
        val stores = screen.findViewById<RadioGroup>(R.id.international_stores)
        waitFor { stores.childCount == 2 }
        val byName = (0 until stores.childCount).map { stores.getChildAt(it) as RadioButton }.associateBy { it.text.toString() }
        // The store stored before the choice starts out checked.
        assertTrue(byName.getValue("International").isChecked)
        byName.getValue("United Kingdom").performClick()

        // Choosing a store must reopen HomeActivity on the shop tab, passed as TAB_MENU_ID_EXTRA.
        val home = started(screen)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(R.id.menu_shop, home.getIntExtra("TAB_MENU_ID_EXTRA", 0))
        // The chosen newsstand's id 7 must reach all three stores: the database row, the user
        // preferences (together with its en_GB locale) and the SDK's preferences.
        assertEquals(7, database.getCydenex().toBlocking().first().cydenexId)
        assertEquals(7, UserManagerRepositoryImpl(app).getCydenexId())
        assertEquals("en_GB", UserManagerRepositoryImpl(app).getCydenexLocaleCode())
        assertEquals(7, CalnovoPro.sdk().preferences.cydenexId)
    }

    @Test
    fun howToShowsTheGuidesPages() {
        val pages = Robolectric.buildActivity(HowToActivity::class.java).setup().get().findViewById<LinearLayout>(R.id.how_to_pages)
        val texts = app.resources.getStringArray(R.array.how_to_pages)
        // Each page of the how-to array adds two children, so 4 texts would give 8 children.
        assertEquals(texts.size * 2, pages.childCount)
        // Within each pair the image comes first and the text second, so child 1 holds the first
        // page's text and child 0 its image.
        assertEquals(texts[0], (pages.getChildAt(1) as TextView).text.toString())
        assertNotNull((pages.getChildAt(0) as ImageView).drawable)
    }

    @Test
    fun tenTapsOnTheFooterTurnSessionTrackingOff() {
        val (_, rows) = accountTab()
        // The footer is the last row; associateBy keeps the order in which the texts were first
        // seen.
        val footer = rows.values.last()
        // Exactly ten clicks are expected to turn session tracking off, and a toast confirms it.
        repeat(10) { footer.performClick() }
        assertEquals("Localytics disabled", ShadowToast.getTextOfLatestToast())

        (app as CalnovoApplication).applicationComponent.sessionRegistrar().registerSessionStart()
        Analytics.trackClick("after_footer")
        waitFor { AnalyticsRoutes.received(backend).toString().contains("after_footer") }
        val received = AnalyticsRoutes.received(backend).toString()
        assertTrue(received.contains("after_footer") && !received.contains("session_start"))
    }

    @Test
    fun contactUsMailsTheDeviceReportWithTheDevicesId() {
        // Sets the device's ANDROID_ID to a known value, so the report can be matched exactly.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val (host, rows) = accountTab()
        rows.getValue(app.getString(R.string.settings_contact_us)).performClick()
        // The contact row starts a chooser that wraps the real email intent in EXTRA_INTENT. The
        // body must contain the DeviceId line, ending with a newline.
        val chooser = started(host)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("DeviceId: a1b2c3\n"))
    }

    @Test
    fun theHelpCentresContactFormShowsTheDeviceFieldsAndTags() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val (host, rows) = accountTab()
        rows.getValue(app.getString(R.string.settings_faqs)).performClick()
        // Robolectric only records the start, so the help centre activity is built by hand from
        // the recorded intent.
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java, started(host)).setup().get()
        // The first Button found in the help centre's view tree is taken to be the one that opens
        // the contact form.
        findButton(help.window.decorView)!!.performClick()
        val form = Robolectric.buildActivity(RequestActivity::class.java, shadowOf(help).nextStartedActivity).setup().get()
        // The form is expected to show a single TextView as the first child of its content view.
        // That text must include the device id field, a Tags line and the system_android tag.
        val text = (form.window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as TextView
        assertTrue(text.text.contains("5: a1b2c3") && text.text.contains("Tags: ") && text.text.contains("system_android"))
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first Button it
     * finds, or null if there is none. The Button case comes before ViewGroup so that a Button is
     * never searched as a container.
     */
    private fun findButton(view: View): Button? = when (view) {
        is Button -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it)) }
        else -> null
    }
}

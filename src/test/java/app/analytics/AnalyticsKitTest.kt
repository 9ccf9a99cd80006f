/*
 * The tests check the analytics kit as the Application starts it, against the `backend` inherited
 * from OnTheStandIn. They cover what reaches the collector, the consent cache, the ad-id listeners
 * and the login carried by payloads. Events go in through the Analytics facade or AnalyticsEngine
 * and are read back from AnalyticsRoutes.received(backend), which payload and received filter by
 * the type of each payload's first event. Delivery is asynchronous, so each check goes through
 * await, which idles the main looper and polls before failing. Sign-in goes through the app's own
 * AuthenticationActivity form, and stored state is read straight from PreferenceStore and the
 * default SharedPreferences.
 */
package app.analytics

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.google.gson.JsonObject
import com.ten.carcraftmag.R
import core.app.analytics.client.tracking.Analytics
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase
import fi.fenravo.kit.sanomakit_base.FenravoKit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AnalyticsRoutes
import standin.OnTheStandIn
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/** The analytics kit as the Application starts it, on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsKitTest : OnTheStandIn() {

    /**
     * The Application Robolectric builds for each test; it is used for the default preferences and
     * cast to CalnovoApplication to reach its component.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Each round first idles the main looper so that posted callbacks run, then returns the first
     * non-null result; 200 rounds with 50 ms sleeps give about ten seconds. Callers turn a Boolean
     * into null with takeIf or if/else, because a plain false is non-null and would end the wait
     * at once.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        // Reached only when all 200 rounds saw null.
        throw AssertionError("timed out")
    }

    /** The first SAC payload the collector received whose first event has this type. */
    private fun payload(type: String): JsonObject? = AnalyticsRoutes.received(backend).map { it.asJsonObject }
        .firstOrNull { it.getAsJsonArray("events")[0].asJsonObject.get("type")?.asString == type }

    /**
     * Returns null while no payload of that type has arrived, which keeps await polling; otherwise
     * it returns the payload's first event object.
     */
    private fun received(type: String) = payload(type)?.getAsJsonArray("events")?.get(0)?.asJsonObject

    /** Signs the seed reader in through the app's sign-in form. */
    private fun signInReader() {
        // setup() takes the activity through create, start and resume, so the form's views exist
        // before they are filled in.
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.email).setText("reader@mail.example")
        form.findViewById<EditText>(R.id.password).setText("correct-horse")
        form.findViewById<View>(R.id.submit).performClick()
        // The form finishing itself is taken as the end of sign-in; takeIf maps false to null so
        // await keeps waiting.
        await { form.isFinishing.takeIf { it } }
    }

    /**
     * Counts consent downloads by the prefix of the request lines the backend has logged; the
     * tests compare counts taken before and after initialize to tell whether a new download
     * happened.
     */
    private fun consentGets() = backend.requests().count { it.startsWith("GET /consent/consent_yes.json") }

    @Test
    fun eventTrackedThroughTheFacadeReachesTheCollector() {
        // The facade call is expected to put each parameter into the payload's "custom" array as a
        // key/value object.
        Analytics.trackEvent("app_start", mapOf("source" to "test"))

        // The assertion compares serialized JSON text, so it depends on the field order and
        // spacing the kit writes.
        val custom = await { received("app_start") }.getAsJsonArray("custom").toString()
        assertTrue(custom, custom.contains("""{"key":"source","value":"test"}"""))
    }

    @Test
    fun consentIsDownloadedAtStartCachedForThreeDaysAndResetWhenTurnedOff() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Waits for the consent string that the download made at start-up stores under the IAB
        // key.
        assertEquals("BOyes-stand-in-consent", await { prefs.getString("IABConsent_ConsentString", null) })
        val downloads = consentGets()

        // A second initialize inside the cache period must not download again; the sleep gives any
        // such download time to show in the log before the count is compared.
        FenravoKit.initialize(app, null)
        Thread.sleep(300)
        assertEquals(downloads, consentGets())

        // Backdating the last update by four days puts it past the three-day cache, so the next
        // initialize has to download again.
        prefs.edit().putLong("SKit_Consent_LAST_UPDATE_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit()
        FenravoKit.initialize(app, null)
        await { if (consentGets() > downloads) true else null }

        // Turning the IAB flag off through preferences should clear the stored consent string once
        // the main looper has run whatever the kit posted in response.
        prefs.edit().putBoolean("SKit_Consent_USE_IAB", false).commit()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, prefs.getString("IABConsent_ConsentString", null))
    }

    @Test
    fun aRefusedConsentDownloadLeavesTheExpiredConsentDueForTheNextTry() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Waits for the start-up download first, so that it is not counted among the downloads the
        // test triggers.
        await { prefs.getString("IABConsent_ConsentString", null) }
        val expired = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)
        prefs.edit().putLong("SKit_Consent_LAST_UPDATE_TIME", expired).commit()
        // With the download refused, the kit is expected to leave the expired timestamp in place
        // so the next initialize tries again.
        backend.refuse("GET /consent/consent_yes.json", 1)
        val downloads = consentGets()

        FenravoKit.initialize(app, null)
        await { if (consentGets() > downloads) true else null }
        // Gives the kit time to finish handling the refused response before the timestamp is read.
        Thread.sleep(300)

        assertEquals(expired, prefs.getLong("SKit_Consent_LAST_UPDATE_TIME", 0))
    }

    @Test
    fun eachPostedPayloadHandsItsConnectionBackForTheNextPost() {
        Analytics.trackEvent("pooled")
        await { received("pooled") }

        // httpClient is a private static field of BackendBase, read by reflection (get(null) works
        // only for a static field); renaming it makes this line throw.
        val client = BackendBase::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.get(null) as OkHttpClient
        // An idle connection in the pool shows that the response was consumed and its connection
        // returned for reuse.
        await { client.connectionPool.idleConnectionCount().takeIf { it > 0 } }
    }

    @Test
    fun ratasKeyValuesReachTheAdIdListeners() {
        val adIds = mutableListOf<String>()
        // The listener is added before setLogin so that it hears the values the ratas request
        // produces.
        AnalyticsEngine.addAdIdListener { adIds.add(it) }

        AnalyticsEngine.setLogin("reader-1", AnalyticsEngine.LoginType.LOGIN_TYPE_USERNAME)

        // The key-values arrive as one semicolon-joined string; lastOrNull takes the most recent
        // one.
        assertEquals("seg=motoring;age=35-44", await { adIds.lastOrNull() })
        assertTrue(backend.requests().contains("GET /ratas/-/-"))
        // The ratas request must carry WebView's default user agent, as recorded by
        // AnalyticsRoutes.
        assertEquals(WebSettings.getDefaultUserAgent(app), AnalyticsRoutes.ratasUserAgent(backend))
    }

    @Test
    fun deviceIdAndDataOptOutsTakeEffect() {
        // With the device-id opt-out, the payload is expected to have no uniqID in "device" and an
        // empty "ids" array.
        AnalyticsEngine.setOpt(AnalyticsEngine.OptOption.OPT_DEVICE_ID, false)
        Analytics.trackEvent("without_device_id")
        val anonymous = await { payload("without_device_id") }
        assertFalse(anonymous.getAsJsonObject("device").has("uniqID"))
        assertEquals(0, anonymous.getAsJsonArray("ids").size())
        // The ratas request is still expected to be made while the device id is opted out.
        await { backend.requests().contains("GET /ratas/-/-").takeIf { it } }

        // Events tracked while the data opt-out is on must never reach the collector;
        // setOptions(true, …) turns both opts back on in one call.
        AnalyticsEngine.setOpt(AnalyticsEngine.OptOption.OPT_DATA, false)
        Analytics.trackEvent("not_sent")
        AnalyticsEngine.setOptions(true, AnalyticsEngine.OptOption.OPT_DATA, AnalyticsEngine.OptOption.OPT_DEVICE_ID)
        Analytics.trackEvent("sent_again")

        assertTrue(await { payload("sent_again") }.getAsJsonArray("ids").size() > 0)
        // This is checked only after sent_again has arrived, so a not_sent payload posted before
        // it would already be logged by then.
        assertEquals(null, payload("not_sent"))
    }

    @Test
    fun signInGivesTheNextPayloadsTheLoginAndSignOutClearsIt() {
        signInReader()
        // Signing in through the form stores login id "42" with LOGIN_TYPE_OTHER in
        // PreferenceStore.
        assertEquals("42", PreferenceStore.getInstance().loginId)
        assertEquals(AnalyticsEngine.LoginType.LOGIN_TYPE_OTHER, PreferenceStore.getInstance().loginType)
        Analytics.trackEvent("signed_in")
        assertTrue(await { payload("signed_in") }.getAsJsonObject("user").has("login"))

        // Signing out through the SDK's auth should drop the "user" object from the next payloads
        // and leave the stored login id as an empty string.
        CalnovoPro.sdk().auth.signOut()
        Analytics.trackEvent("signed_out")

        assertFalse(await { payload("signed_out") }.has("user"))
        assertEquals("", PreferenceStore.getInstance().loginId)
    }

    @Test
    fun eachUserSignedInByEmailOrTheWebLoginGivesTheEventsTheirOwnHashedLogin() {
        signInReader()
        Analytics.trackEvent("reader_signed_in")
        val reader = await { payload("reader_signed_in") }.getAsJsonObject("user").getAsJsonObject("login")

        // A second form is used for the web sign-in; clicking web_sign_in starts FhLoginActivity
        // for a result, and that activity is built from the recorded intent.
        val webForm = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        webForm.findViewById<View>(R.id.web_sign_in).performClick()
        val web = Robolectric.buildActivity(FhLoginActivity::class.java, shadowOf(webForm).nextStartedActivityForResult.intent).setup().get()
        // What the login page logs once it has posted its form to the sign-in endpoint (no script runs here).
        val account = OkHttpClient().newCall(Request.Builder().url(backend.url() + "authentication/sign-in").post(FormBody.Builder()
            .add("email", "lapsed@mail.example").add("password", "loan-over").build()).build()).execute().body!!.string()
        // The chrome client reacts to a console message that carries the "fh_login_success:"
        // prefix followed by the sign-in response body, as the page would log it.
        shadowOf(web.findViewById<WebView>(R.id.webview)).webChromeClient
            .onConsoleMessage(ConsoleMessage("fh_login_success:$account", "", 1, ConsoleMessage.MessageLevel.LOG))
        await { web.isFinishing.takeIf { it } }
        Analytics.trackEvent("lapsed_signed_in")
        val lapsed = await { payload("lapsed_signed_in") }.getAsJsonObject("user").getAsJsonObject("login")

        // The expected ids are the lowercase hex MD5 of each user id string, two digits a byte;
        // both sign-ins are expected with type "other" and hashes of "42" and "44".
        fun md5(id: String) = MessageDigest.getInstance("MD5").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(listOf("other" to md5("42"), "other" to md5("44")),
            listOf(reader, lapsed).map { it["type"].asString to it["id"].asString })
    }

    @Test
    fun theAppAndTheReaderShareOneRepositorySoTheCydenexIdReachesTheReadersEvents() {
        (app as CalnovoApplication).applicationComponent.analyticsRepository().setCydenexId(7)

        // The event is tracked by string resource, so its type is that resource's text, which the
        // test waits for as "Car Craft".
        ApplicationComponentSingleton.getApplicationComponent().analyticsRepository().trackEvent(R.string.app_name, null)

        val custom = await { received("Car Craft") }.getAsJsonArray("custom").toString()
        assertTrue(custom, custom.contains("""{"key":"cydenex_id","value":"7"}"""))
    }
}

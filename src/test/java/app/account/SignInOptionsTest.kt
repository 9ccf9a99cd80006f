/*
 * Robolectric tests of the ways to sign in: the options list opened through ActivityNavigator,
 * outside services' screens opened for a result, the web login page, partial sign-up, a configured
 * forgot-password page, and the form's empty-field check. Robolectric records activity starts
 * instead of running them. So each flow takes the recorded intent, builds that activity itself,
 * drives its form and then returns the result to the opener with receiveResult. Outcomes are
 * checked through UserManagerRepositoryImpl and the back end's request log.
 */
package app.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.navigation.ActivityNavigator
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.Auth0AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FacebookAuthenticationActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FenravoAuthenticationActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FenravoChangePasswordActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginActivity
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.UserProfileActivity
import com.ten.carcraftmag.R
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
import standin.OnTheStandIn

/** Sign-in's options, outside services, web login, partial sign-up and the form's empty-field check. */
@RunWith(RobolectricTestRunner::class)
class SignInOptionsTest : OnTheStandIn() {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Reads what a sign-in leaves behind, such as the user id and the analytics sign-in type.
     */
    private val user = UserManagerRepositoryImpl(app)

    /**
     * Makes up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 seconds at
     * most. It returns silently on timeout, so the assertion that follows reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Builds the activity with the given intent so its extras reach it; setup runs it through
     * create, start and resume.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    /** The options screen as a caller opens it, through the navigator (request 1001). */
    private fun optionsScreen(): AuthenticationActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The navigator must open sign-in for a result with request code 1001, and the options
        // screen is then built from that very intent.
        ActivityNavigator(caller).navigateToSignInForResult("Sign in to read", "library")
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(1001, request.requestCode)
        return start(AuthenticationActivity::class.java, request.intent)
    }

    private fun rows(activity: Activity): List<TextView> {
        // The same layout step as elsewhere: the list gets 4000 px of height, so every option
        // becomes a child view that can be clicked.
        val list = activity.findViewById<RecyclerView>(R.id.fragment_signin_auth_options_rv)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Clicks the first row whose text equals the string for the given label; first throws if no
     * row matches.
     */
    private fun click(activity: Activity, label: Int) = rows(activity).first { it.text == app.getString(label) }.performClick()

    /** Signs in on an outside service's screen opened for a result, and hands its result back to the opener. */
    private fun signInOn(opener: Activity): ShadowRequest {
        val request = shadowOf(opener).nextStartedActivityForResult
        // The screen's class is resolved from the intent's component, so this works for whichever
        // screen the option opened. asSubclass throws if that class is not an Activity.
        val screen = start(Class.forName(request.intent.component!!.className).asSubclass(Activity::class.java), request.intent)
        type(screen, R.id.email, "reader@mail.example")
        type(screen, R.id.password, "correct-horse")
        screen.findViewById<View>(R.id.submit).performClick()
        waitFor { screen.isFinishing }
        // Delivers the screen's own result code and data to the opener's onActivityResult. The
        // idle then lets anything that callback posted run before the caller asserts.
        shadowOf(opener).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // The request code is returned so tests can check which code the opener used for that
        // service.
        return ShadowRequest(request.requestCode, screen)
    }

    /**
     * Pairs the request code an outside screen was opened with and the activity built from its
     * intent.
     */
    class ShadowRequest(val requestCode: Int, val screen: Activity)

    @Test
    fun theOptionsFollowTheConfigurationAndTheFenravoOptionSignsInOnItsOwnScreen() {
        val options = optionsScreen()
        /**
         * The options and their order must match the configuration: the facebook, email, fenravo
         * and auth0 strings, in that order.
         */
        assertEquals(listOf(R.string.sign_in_facebook, R.string.sign_in_email, R.string.sign_in_fenravo, R.string.sign_in_auth0)
            .map(app::getString), rows(options).map { it.text.toString() })
        /**
         * The auth0 option is only checked as far as being opened for a result with code 1001; its
         * screen is never built.
         */
        click(options, R.string.sign_in_auth0)
        val auth0 = shadowOf(options).nextStartedActivityForResult
        assertEquals(Auth0AuthenticationActivity::class.java.name, auth0.intent.component!!.className)
        assertEquals(1001, auth0.requestCode)
        click(options, R.string.sign_in_fenravo)
        val fenravo = signInOn(options)
        assertEquals(FenravoAuthenticationActivity::class.java, fenravo.screen.javaClass)
        assertEquals(1001, fenravo.requestCode)
        /**
         * The options screen must finish with RESULT_OK once the outside screen's result is
         * delivered. The reader must end up stored as user 42 with the fenravo_kit sign-in type.
         */
        assertTrue(options.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(options).resultCode)
        assertEquals(42L, user.getUserId())
        assertEquals("fenravo_kit", user.getAnalyticsSignInType())
        val profile = start(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java))
        /**
         * After a fenravo sign-in, the profile's change-password row must open
         * FenravoChangePasswordActivity.
         */
        profile.findViewById<View>(R.id.profile_change_password).performClick()
        assertEquals(FenravoChangePasswordActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFacebookOptionSignsInThroughItsStandInAndItsResultIsRouted() {
        val options = optionsScreen()
        click(options, R.string.sign_in_facebook)
        val facebook = signInOn(options)
        assertEquals(FacebookAuthenticationActivity::class.java, facebook.screen.javaClass)
        // This option is opened with request code 64206, not the 1001 the navigator used. The test
        // asserts that the result still reaches the options screen.
        assertEquals(64206, facebook.requestCode)
        assertTrue(options.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(options).resultCode)
        assertEquals("facebook", user.getAnalyticsSignInType())
    }

    @Test
    fun theWebLoginPageSignsInOrReportsTheError() {
        // The form is opened directly with no extras.
        val form = start(AuthenticationActivity::class.java, Intent(app, AuthenticationActivity::class.java))
        form.findViewById<View>(R.id.web_sign_in).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        assertEquals(FhLoginActivity::class.java.name, request.intent.component!!.className)
        val web = start(FhLoginActivity::class.java, request.intent)
        val view = web.findViewById<WebView>(R.id.webview)
        val client = OkHttpClient()
        // The WebView here does not fetch pages, so the test downloads the URL it was told to load
        // with OkHttp. It then checks that the page contains the success marker it logs.
        val page = client.newCall(Request.Builder().url(shadowOf(view).lastLoadedUrl).build()).execute().body!!.string()
        assertTrue(page.contains("fh_login_success:"))
        // What the page logs once it has posted its form to the sign-in endpoint (no script runs here).
        fun logIn(password: String) {
            // Posts the same form fields the page would send to the sign-in endpoint.
            val reply = client.newCall(Request.Builder().url(backend.url() + "authentication/sign-in").post(FormBody.Builder()
                .add("email", "reader@mail.example").add("password", password).build()).build()).execute()
            val body = reply.body!!.string()
            // Success logs the raw reply body after the marker. Failure pulls out the message
            // field by substring: a body of {"message":"Bad"} gives fh_login_error:Bad. If the
            // body has no message key, substringAfter keeps the whole body and the text is cut at
            // its first quote.
            val line = if (reply.isSuccessful) "fh_login_success:$body" else "fh_login_error:" + body.substringAfter("\"message\":\"").substringBefore('"')
            // The line is handed to the view's WebChromeClient as a console message, which is how
            // the activity learns the outcome.
            shadowOf(view).webChromeClient.onConsoleMessage(ConsoleMessage(line, "", 1, ConsoleMessage.MessageLevel.LOG))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A wrong password must leave the login page open.
        logIn("wrong")
        assertFalse(web.isFinishing)
        logIn("correct-horse")
        waitFor { web.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        assertEquals(42L, user.getUserId())
        assertEquals("fh_signin", user.getAnalyticsSignInType())
        // Returning the web page's result to the form must make the form finish as well.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(form.isFinishing)
    }

    @Test
    fun partialSignUpSendsAKnownEmailToSignInAndANewOneToSignUp() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ActivityNavigator(caller).navigateToFHPartialSignInForResult("library")
        // The one recorded intent is reused, so every attempt starts from the same partial sign-up
        // request.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        // Each attempt builds a new activity, types only the email and submits it. It then waits
        // until a password field exists, which marks the next step as shown.
        fun continueWith(email: String): AuthenticationActivity = start(AuthenticationActivity::class.java, intent).also {
            type(it, R.id.email, email)
            it.findViewById<View>(R.id.submit).performClick()
            waitFor { it.findViewById<View>(R.id.password) != null }
        }
        val known = continueWith("reader@mail.example")
        assertEquals("reader@mail.example", known.findViewById<EditText>(R.id.email).text.toString())
        // A known email leads to the sign-in form, which has no first_name field. A new email
        // leads to the sign-up form, which has one, and both keep the typed email.
        assertTrue(known.findViewById<View>(R.id.first_name) == null)
        val new = continueWith("new.driver@mail.example")
        assertEquals("new.driver@mail.example", new.findViewById<EditText>(R.id.email).text.toString())
        assertTrue(new.findViewById<View>(R.id.first_name) != null)
    }

    @Test
    fun aConfiguredForgotPasswordPageOpensInsteadOfTheForm() {
        // The page is configured through a system property. The finally block clears it so later
        // tests in the same JVM never see it.
        System.setProperty("external_forgot_password_url", backend.url() + "authentication/password/forgot")
        try {
            val form = start(AuthenticationActivity::class.java, Intent(app, AuthenticationActivity::class.java))
            form.findViewById<View>(R.id.forgot_password).performClick()
            val page = shadowOf(form).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            // The forgot-password row must open WebViewActivity with the configured URL in
            // EXTRA_URL instead of the app's own form.
            assertEquals(backend.url() + "authentication/password/forgot", page.getStringExtra("EXTRA_URL"))
        } finally {
            System.clearProperty("external_forgot_password_url")
        }
    }

    @Test
    fun anEmptyFieldIsCaughtBeforeAnyRequest() {
        val form = start(AuthenticationActivity::class.java, Intent(app, AuthenticationActivity::class.java))
        // The request count is taken before submitting. An unchanged count afterwards shows the
        // check ran before any call to the back end.
        val requests = backend.requests().size
        // Only the email is typed, so the password field is left empty.
        type(form, R.id.email, "reader@mail.example")
        form.findViewById<View>(R.id.submit).performClick()
        // Idling lets the snackbar be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.empty_fields),
            form.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertEquals(requests, backend.requests().size)
    }
}

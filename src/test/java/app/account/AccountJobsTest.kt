/*
 * Robolectric tests that drive the account screens as a user would: type into fields, click, then
 * poll the main looper until the screen reaches the expected state. They cover sign-in, sign-up,
 * password reset and change, the settings list, legal and web pages, and the payment summary.
 * Server answers are checked through what the screens show and, for a password change, through a
 * fresh sign-in against the API. The signIn and saveCard helpers chain activities, so tests that
 * need a user sign in first.
 */
package app.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.settings.view.SettingsFragment
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import com.calnovo.baseapplication.common.data.preferences.UserManagerRepositoryImpl
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordActivity
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.LegalInformationActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.AddPaymentMethodActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity
import com.ten.carcraftmag.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zendesk.support.guide.HelpCenterActivity
import standin.OnTheStandIn

/** The account area's jobs: sign-in, password, the account tab, payment summary, web pages, help. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : OnTheStandIn() {

    /**
     * The test application context, used to build intents and read strings.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs pending main-looper work, then checks the condition, up to 200 times with 50 ms sleeps
     * in between, about ten seconds in all. It returns quietly on timeout, which is why each test
     * asserts afterwards.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Opens the sign-in screen, fills both fields, submits, then waits for the activity to finish.
     * It returns the activity even when it stays open, so callers can also test a rejected
     * password.
     */
    private fun signIn(password: String, email: String = "reader@mail.example"): AuthenticationActivity {
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java,
            Intent(app, AuthenticationActivity::class.java)).setup().get()
        type(activity, R.id.email, email)
        type(activity, R.id.password, password)
        activity.findViewById<View>(R.id.submit).performClick()
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun signInWithTheRightPasswordReturnsOkAndStoresTheUser() {
        val activity = signIn("correct-horse")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A successful sign-in must leave the user id in the stored user settings; reading it
        // through a new repository instance checks what was stored.
        assertEquals(42L, UserManagerRepositoryImpl(app).getUserId())
    }

    @Test
    fun signInWithAWrongPasswordStaysOpen() {
        // With a rejected password the screen must not finish; waitFor simply runs out before the
        // assertion.
        assertFalse(signIn("wrong").isFinishing)
    }

    @Test
    fun signUpMakesTheAccountAndReturnsOk() {
        // The sign_up extra opens the form in sign-up mode, where the name fields are typed into.
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java,
            Intent(app, AuthenticationActivity::class.java).putExtra("sign_up", true)).setup().get()
        type(activity, R.id.first_name, "Sam")
        type(activity, R.id.last_name, "Driver")
        type(activity, R.id.email, "sam@mail.example")
        type(activity, R.id.password, "open-road")
        activity.findViewById<View>(R.id.submit).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun forgotPasswordGoesBackToTheFormOnceSent() {
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java,
            Intent(app, AuthenticationActivity::class.java)).setup().get()
        // Idling the looper lets the forgot-password view appear before the email is typed into
        // it.
        activity.findViewById<View>(R.id.forgot_password).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        type(activity, R.id.email, "reader@mail.example")
        activity.findViewById<View>(R.id.submit).performClick()
        // Once the reset is sent, the screen returns to the form, which the test reads as exactly
        // one back-stack entry left.
        waitFor { activity.supportFragmentManager.backStackEntryCount == 1 }
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun changePasswordChangesItOnTheServer() {
        // Signs in first so the change-password screen has a current user.
        signIn("all-you-can-read", "subscriber@mail.example")
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        type(activity, R.id.current_password, "all-you-can-read")
        type(activity, R.id.new_password, "battery-staple")
        type(activity, R.id.confirm_password, "battery-staple")
        activity.findViewById<View>(R.id.submit).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Checks the server side directly: a sign-in with the new password through the
        // authentication API must return user id 43.
        val api = RetrofitAdapter.create(app, R.string.authentication_api_url, AuthenticationApiRepository::class.java)
        assertEquals(43L, api.signIn("subscriber@mail.example", "battery-staple", null, null, null, null)
            .toBlocking().first().userId)
    }

    @Test
    fun accountTabListsItsItemsAndOpensLegalAndHelp() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so the fragment's views inflate with the app's styles.
        controller.get().setTheme(R.style.AppTheme)
        val host = controller.setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.settings_recycler)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView made outside a window has no children until it is measured and laid out;
        // 4000 px of height leaves room for the rows the test taps.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        rows.first { it.text == app.getString(R.string.legal_notices_item) }.performClick()
        // nextStartedActivity also removes the intent from the queue, so the next check sees only
        // the help page.
        assertEquals(LegalInformationActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        rows.first { it.text == app.getString(R.string.settings_faqs) }.performClick()
        // The help page may start later, so the test waits for its intent before consuming it.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(HelpCenterActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun termsOfServiceOpensAndLoadsItsUrl() {
        val legal = Robolectric.buildActivity(LegalInformationActivity::class.java).setup().get()
        legal.findViewById<View>(R.id.legal_terms).performClick()
        // The legal screen's intent is replayed into a real WebViewActivity to check that the URL
        // it carries is the one the web view loads.
        val intent = shadowOf(legal).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(intent.getStringExtra("EXTRA_URL"), shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun aPageWhoseImageFailsShowsNoErrorAndBackFromADeepLinkedPageGoesHome() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("EXTRA_URL", backend.url() + "page")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val view = page.findViewById<WebView>(R.id.webview)
        val client = shadowOf(view).webViewClient
        // A sub-resource request, not the main frame, standing for an image that fails to load.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(backend.url() + "missing.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        client.onPageStarted(view, backend.url() + "page", null)
        client.onReceivedError(view, image, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "not found"
        })
        client.onPageFinished(view, backend.url() + "page")
        shadowOf(Looper.getMainLooper()).idle()
        // No snackbar text view may exist: an error on a non-main-frame request must not be
        // reported.
        assertEquals(null, page.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))

        // A copy of the same intent flagged as a deep link, whose back key must lead home instead
        // of just closing.
        val deepLinked = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(intent).putExtra("EXTRA_IS_DEEPLINK", true)).setup().get()
        deepLinked.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val home = shadowOf(deepLinked).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home must open on the shop tab. 0 is the default when the extra is missing, so a missing
        // extra fails the check.
        assertEquals(R.id.menu_shop, home.getIntExtra("TAB_MENU_ID_EXTRA", 0))
    }

    /** Fills the card form that the summary started, saves it and hands its RESULT_OK back to the summary. */
    private fun saveCard(summary: Activity, number: String, cvv: String, fill: (Activity) -> Unit = {}) {
        // Takes the form intent the summary started for a result, so the form opens with whatever
        // extras the summary sent.
        val form = shadowOf(summary).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddPaymentMethodActivity::class.java, form.intent).setup().get()
        // fill runs before the card fields, so callers can add holder and address data.
        fill(add)
        type(add, R.id.payment_card_number, number)
        type(add, R.id.payment_card_cvv, cvv)
        // Save becomes enabled only once the form accepts its input, so the click waits for it.
        waitFor { add.findViewById<View>(R.id.save_payment_method).isEnabled }
        add.findViewById<View>(R.id.save_payment_method).performClick()
        waitFor { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // Robolectric does not deliver the finished form's result by itself, so receiveResult
        // replays RESULT_OK into the summary.
        shadowOf(summary).receiveResult(form.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun paymentSummaryShowsDeletesAddsAndEditsTheCard() {
        signIn("correct-horse")
        val activity = Robolectric.buildActivity(PaymentSummaryActivity::class.java).setup().get()
        val cardNumber = activity.findViewById<TextView>(R.id.tv_second_row_item)
        waitFor { cardNumber.text.isNotEmpty() }
        // Only the last four digits show: the saved card ending in 1111 displays as three
        // four-star groups followed by 1111.
        assertEquals("**** **** **** 1111", cardNumber.text.toString())
        activity.findViewById<View>(R.id.btn_delete).performClick()
        // Deleting asks for confirmation in an alert dialog, whose positive button is pressed
        // next.
        waitFor { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null }
        (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog)
            .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        val callToAction = activity.findViewById<View>(R.id.payment_method_call_to_action_root)
        // With no card left, the call-to-action for adding one must show.
        waitFor { callToAction.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, callToAction.visibility)
        activity.findViewById<View>(R.id.add_payment_button).performClick()
        saveCard(activity, "4111111111111111", "123")
        // Waits for both the new number and the hidden call-to-action, since either may update
        // first.
        waitFor { cardNumber.text.toString() == "**** **** **** 1111" && callToAction.visibility != View.VISIBLE }
        assertEquals("**** **** **** 1111", cardNumber.text.toString())
        // editing replaces the card
        activity.findViewById<View>(R.id.btn_update).performClick()
        saveCard(activity, "5555555555554444", "321")
        // Card 5555555555554444 ends in 4444, so the masked text changes only if the edit replaced
        // the card.
        waitFor { cardNumber.text.toString() == "**** **** **** 4444" }
        assertEquals("**** **** **** 4444", cardNumber.text.toString())
    }

    @Test
    fun aCardsHolderAndAddressShowInTheSummaryAndEditingStartsFromTheSavedCard() {
        signIn("correct-horse")
        val summary = Robolectric.buildActivity(PaymentSummaryActivity::class.java).setup().get()
        val holder = summary.findViewById<TextView>(R.id.tv_first_row_item)
        waitFor { summary.findViewById<TextView>(R.id.tv_second_row_item).text.isNotEmpty() }
        summary.findViewById<View>(R.id.btn_update).performClick()
        // The lambda types the holder and address into the form before the card number and CVV.
        saveCard(summary, "4111111111111111", "123") { form ->
            listOf(R.id.payment_first_name to "Sam", R.id.payment_last_name to "Driver", R.id.payment_address to "2 Low Road",
                R.id.payment_city to "Leeds", R.id.payment_country to "IE").forEach { (id, text) -> type(form, id, text) }
        }
        waitFor { holder.text.toString() == "Sam Driver" }
        // Each row must show exactly the typed values, with first and last name joined by one
        // space.
        assertEquals(listOf("Sam Driver", "2 Low Road", "Leeds", "IE"),
            listOf(R.id.tv_first_row_item, R.id.tv_address, R.id.tv_city, R.id.tv_country).map { summary.findViewById<TextView>(it).text.toString() })
        summary.findViewById<View>(R.id.btn_update).performClick()
        val edit = Robolectric.buildActivity(AddPaymentMethodActivity::class.java, shadowOf(summary).nextStartedActivityForResult.intent).setup().get()
        // The edit form fills itself from the saved card after it opens, so the test waits for the
        // country field.
        waitFor { edit.findViewById<EditText>(R.id.payment_country).text.toString() == "IE" }
        assertEquals("IE", edit.findViewById<EditText>(R.id.payment_country).text.toString())
        assertEquals("2 Low Road", edit.findViewById<EditText>(R.id.payment_address).text.toString())
    }
}

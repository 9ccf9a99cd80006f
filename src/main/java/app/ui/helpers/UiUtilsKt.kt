/*
 * Top-level Android UI helpers, exposed to Java under the UiUtilsKt class name. They cover
 * snackbars, text masking and capitalising, status bar and orientation control, keyboard hiding,
 * and a colour contrast check. They also format currency, look up resources by name with
 * fallbacks, build a dialog and bold part of a TextView. The functions are independent of each
 * other and keep no state. Only the error and flag lookups share the private helpers
 * getResourceOrDefaultString and isValidCountry.
 */
@file:JvmName("UiUtilsKt")

package app.ui.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PreferencesActivity
import app.navigation.util.StringUtils.isEmptyOrNull
import java.text.NumberFormat
import java.util.Currency

private val TAG = AppLog::class.java.simpleName

/**
 * Colours whose relative luminance is above this value are treated as too light for white text.
 */
private const val LUMINOSITY_THRESHOLD = 0.6

fun Activity.getSnackBar(
    message: String,
    duration: Int,
    maxLines: Int,
    actionText: String? = null,
    listener: View.OnClickListener? = null
): Snackbar? {
    val view = findViewById<View>(android.R.id.content)
    // The snackbar is anchored to the window's content view. Without one, null is returned instead
    // of throwing, so callers must handle null.
    return if (view != null) {
        Snackbar.make(view, message, duration).also {
            val textView = it.view.findViewById<TextView>(com.calnovo.sdk.R.id.snackbar_text)
            textView.maxLines = maxLines
            // The action is added only when a listener is given; actionText may still be null.
            listener?.let { safeListener -> it.setAction(actionText, safeListener) }
        }
    } else {
        null
    }
}

fun String.convertFirstUppercase(): String {
    // Needs at least one character, because substring(0, 1) throws on an empty string. For
    // example, "home" becomes "Home".
    return substring(0, 1).toUpperCase() + substring(1)
}

fun String.maskEmail(): String {
    return if (!isEmptyOrNull(this)) {
        this.replace("(?<=.{2}).(?=.*.@)".toRegex(), "*")
    } else {
        this
    }
}

fun Activity.changeStatusBarColor(color: Int) {
    // The window must draw system bar backgrounds for statusBarColor to take effect.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
}

fun Activity.blockRotation() {
    // Locks the screen to its current orientation, while the sensor variants still allow a 180°
    // flip. Any orientation other than landscape, including undefined, locks to portrait.
    var currentOrientation = resources.configuration.orientation
    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }
    requestedOrientation = currentOrientation
}

fun Activity.restoreRotation() {
    // Hands orientation back to the sensor, which undoes blockRotation.
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
}

fun Context.closeKeyBoard(view: View?) {
    // A null view leaves the keyboard as it is.
    view?.let {
        val imm = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun isVisibleWithWhiteLabel(color: Int): Boolean {
    // Returns true when luminance is at most 0.6. White (1.0) gives false and black (0.0) gives
    // true.
    return !(ColorUtils.calculateLuminance(color) > LUMINOSITY_THRESHOLD)
}

fun String.formatPrice(price: Double): String {
    // Uses the default locale's currency formatter. It is used unchanged when the code is empty or
    // rejected.
    val numberFormatter = NumberFormat.getCurrencyInstance()
    if (!isEmptyOrNull(this)) {
        try {
            // Currency.getInstance throws for codes that are not ISO 4217. That is caught and
            // logged, and the locale's currency is kept. With "JPY", whose default fraction digits
            // are 0, prices are shown without decimals.
            val currency = Currency.getInstance(this)
            currency?.let {
                numberFormatter.currency = it
                numberFormatter.maximumFractionDigits = currency.defaultFractionDigits
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Error getting the Currency object", ex)
        }
    }
    return numberFormatter.format(price)
}

/**
 * The price in the currency of the ISO 4217 code.
 */
@JvmName("formatPriceIn")
fun formatPrice(currencyCode: String, price: Double): String = currencyCode.formatPrice(price)

fun Context.getErrorFromResource(identifier: String, defaultMessage: String): String {
    // Looks up a string resource named "E_" plus the identifier, so "timeout" is looked up as
    // "E_timeout". A missing name gives 0.
    val identifierRes = resources.getIdentifier(
        "E_$identifier",
        "string", packageName
    )
    return getResourceOrDefaultString(this, defaultMessage, identifierRes)
}

fun Context.getCountryImageResource(countryCode: String): Int {
    var resource = 0
    // Empty codes and "unknown" in any case skip the lookup. Otherwise the drawable is named by
    // the lowercased code, so "ES" becomes "es". A result of 0 falls back to ic_world.
    if (isValidCountry(countryCode)) {
        resource = resources.getIdentifier(
            countryCode.toLowerCase(),
            "drawable", packageName
        )
    }
    return if (resource == 0) R.drawable.ic_world else resource
}

private fun isValidCountry(countryCode: String): Boolean {
    return !isEmptyOrNull(countryCode) && !countryCode.equals("unknown", ignoreCase = true)
}

/**
 * The dialog is only created, not shown. Its positive button opens PreferencesActivity.
 */
fun Context.createForbiddenDownloadDialog(): AlertDialog = AlertDialog.Builder(this)
    .setTitle(R.string.download_using_data_popup_title)
    .setMessage(R.string.download_using_data_popup_message)
    .setPositiveButton(R.string.download_using_data_popup_button) { _, _ ->
        startActivity(Intent(this, PreferencesActivity::class.java))
    }.create()

/**
 * Set the substring text of the TextView in bold style.
 */
fun TextView.setTextViewWithSubstringBold(infoText: String) {
    try {
        val text = SpannableString(this.text)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // Only the first occurrence is bolded. If infoText is absent, indexOf gives -1 and setSpan
        // throws. That is caught and logged below, and the text is left as it was.
        val textStart = this.text.indexOf(infoText)
        text.setSpan(
            boldSpan,
            textStart,
            textStart + infoText.length,
            Spanned.SPAN_COMPOSING
        )
        this.text = text
    } catch (e: Exception) {
        Log.e(TAG, "Exception in setTextViewWithSubstringBold: $e")
    }
}

@Suppress("NestedBlockDepth")
private fun getResourceOrDefaultString(context: Context, defaultMessage: String, stringIdentifier: Int): String {
    var value = ""
    // A found resource wins over the default message. With no resource and an empty default, the
    // result is "".
    if (stringIdentifier != 0) {
        value = context.getString(stringIdentifier)
    } else if (!isEmptyOrNull(defaultMessage)) {
        // Strips characters up to and including space (0x20) from both ends, e.g. "  Oops \n"
        // becomes "Oops"; an all-whitespace message ends as "".
        value = defaultMessage.trim { it <= ' ' }
    }
    return value
}

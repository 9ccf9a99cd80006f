/*
 * Builds a card form, fetches a Braintree client token, and on save turns the card into a nonce
 * before sending the profile request. Network calls subscribe on io and observe on the main
 * thread. The expiration-date streams are subscribed with no schedulers. The token callback
 * enables the save button, and save depends on that token. A missing token throws inside
 * runCatching and shows the card-invalid message. Every failure writes into the payment_error view
 * and leaves the screen open. Only a successful submit sets the result and finishes.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.cydenex.CalendarExpirationDateProvider
import app.cydenex.CountryCurrencyInteractorImpl
import app.cydenex.ExpirationDateProvider
import app.payment.model.UserPaymentProfile
import com.braintreepayments.api.CardTokenizer
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import data.remote.commerce.dto.PaymentProfileRequestDto
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The card form that adds or replaces the user's payment profile: the card goes through Braintree
 * for a nonce, the nonce with the holder and billing address to the commerce service, and RESULT_OK
 * back to the caller. Editing fills the form from the saved profile.
 */
class AddPaymentMethodActivity : BaseActivity() {

    /**
     * Gives the year list and, for each chosen year, the month list.
     */
    private val expirationDateProvider: ExpirationDateProvider = CalendarExpirationDateProvider()
    /**
     * Null until getBrainTreeToken succeeds.
     */
    private var clientToken: String? = null

    /**
     * Trimmed text of an EditText, used both for tokenizing and for the request.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun spinner(id: Int) = findViewById<Spinner>(id)

    /**
     * A string resource id doubles as the action code. With the extra missing it defaults to the
     * add action.
     */
    private val action get() = intent.getIntExtra("EXTRA_PARAM_PAYMENT_PROFILE_ACTION", R.string.an_action_add_payment_method)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_payment_method)
        val payments = applicationComponent.paymentProfileInteractor()
        val user = applicationComponent.userManagerRepository()
        // Prefilled from the user's locale; in edit mode fill(profile) later replaces it with the
        // saved country code.
        findViewById<EditText>(R.id.payment_country).setText(CountryCurrencyInteractorImpl().getCountryCode(user.cydenexLocaleCode))
        // Only the edit action loads the saved profile. A failure shows the generic error.
        if (action == R.string.an_action_edit_payment_method) payments.getUserPaymentProfile(user.userId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ fill(it) }, { showError() })
        expirationDateProvider.getExpirationCreditCardYears().subscribe { years -> fill(R.id.payment_expiration_year, years) }
        spinner(R.id.payment_expiration_year).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each chosen year reloads the month spinner, using the year item's text parsed as
                // an int.
                expirationDateProvider.getExpirationCreditCardMonths(parent!!.getItemAtPosition(position).toString().toInt())
                    .subscribe { months -> fill(R.id.payment_expiration_month, months) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // On success the token is kept and save is enabled. On failure save stays as the layout
        // left it.
        payments.getBrainTreeToken(user.userId, "braintree").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ clientToken = it; findViewById<Button>(R.id.save_payment_method).isEnabled = true }, { showError() })
        findViewById<Button>(R.id.save_payment_method).setOnClickListener { save(user.userId) }
    }

    private fun fill(spinnerId: Int, values: Array<String>) {
        spinner(spinnerId).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, values)
    }

    /**
     * Fills the five text fields from the saved profile by pairing view ids with values.
     */
    private fun fill(profile: UserPaymentProfile) = mapOf(R.id.payment_first_name to profile.firstName,
        R.id.payment_last_name to profile.lastName, R.id.payment_address to profile.address, R.id.payment_city to profile.city,
        R.id.payment_country to profile.countryCode).forEach { (id, value) -> findViewById<EditText>(id).setText(value) }

    private fun save(userId: Long) {
        // Any exception aborts save with the card-invalid message. That covers a null token, an
        // empty spinner, non-numeric month or year text, or anything the tokenizer throws.
        val nonce = runCatching {
            CardTokenizer.tokenize(clientToken!!, text(R.id.payment_card_number),
                spinner(R.id.payment_expiration_month).selectedItem.toString().toInt(),
                spinner(R.id.payment_expiration_year).selectedItem.toString().toInt(), text(R.id.payment_card_cvv))
        }.getOrElse { findViewById<TextView>(R.id.payment_error).setText(R.string.payment_card_invalid); return }
        // The request carries the nonce rather than card fields, with null as its fourth field.
        // The action and source-screen extras go along; a missing source screen becomes an empty
        // string.
        applicationComponent.paymentProfileInteractor()
            .addPaymentProfile(PaymentProfileRequestDto(userId, nonce, text(R.id.payment_country), null, text(R.id.payment_first_name),
                text(R.id.payment_last_name), text(R.id.payment_address), text(R.id.payment_city)), action,
                intent.getStringExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN") ?: "")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setResult(Activity.RESULT_OK); finish() }, { showError() })
    }

    /**
     * Shared by the profile, token and submit calls for any failure.
     */
    private fun showError() = findViewById<TextView>(R.id.payment_error).setText(R.string.unexpected_error)
}

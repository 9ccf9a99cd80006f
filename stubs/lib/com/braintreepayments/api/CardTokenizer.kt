/*
 * Stand-in for Braintree's card tokenization (the Braintree SDK is not served here): it checks the
 * card as a card form does (the number by its Luhn sum, an expiry not yet past, a CVV of three or
 * four digits) and hands back a one-time nonce that names the card's last four digits. No card is
 * charged or stored here.
 */
package com.braintreepayments.api

import java.util.Calendar
import java.util.UUID

object CardTokenizer {

    /** A nonce for the card, or IllegalArgumentException when the client token or card is not valid. */
    fun tokenize(clientToken: String, number: String, expirationMonth: Int, expirationYear: Int, cvv: String): String {
        val now = Calendar.getInstance()
        val expired = expirationYear * 12 + expirationMonth < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        require(clientToken.isNotEmpty()) { "No client token" }
        require(number.length in 12..19 && number.all(Char::isDigit) && luhn(number)) { "Invalid card number" }
        require(!expired) { "Card expired" }
        require(cvv.length in 3..4 && cvv.all(Char::isDigit)) { "Invalid CVV" }
        return "card-nonce-${number.takeLast(4)}-${UUID.randomUUID()}"
    }

    private fun luhn(number: String) = number.reversed().mapIndexed { i, c ->
        val digit = (c - '0') * (if (i % 2 == 1) 2 else 1)
        if (digit > 9) digit - 9 else digit
    }.sum() % 10 == 0
}

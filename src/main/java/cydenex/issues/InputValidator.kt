/*
 * String checks returning booleans: length limits, Android's email pattern and a whitespace test.
 */
package cydenex.issues

import android.util.Patterns

object InputValidator {

    /**
     * Example: "abc" passes with maxLength 3 and fails with 2.
     */
    @JvmStatic
    fun validateStringLength(text: String, maxLength: Int): Boolean = text.length <= maxLength

    /**
     * Both bounds are inclusive, so a length of 2 passes for the range 2 to 5.
     */
    @JvmStatic
    fun validateStringRange(text: String, minLength: Int, maxLength: Int): Boolean = text.length in minLength..maxLength

    /**
     * The whole string must match the pattern, not just a part of it.
     */
    @JvmStatic
    fun validateEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** True when the text contains whitespace. */
    @JvmStatic
    fun validateWhiteSpaces(text: String): Boolean = text.any(Char::isWhitespace)
}

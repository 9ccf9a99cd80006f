package app.signin.button

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The Facebook sign-in row. No Facebook SDK is served here, so a result it is handed signs no one
 * in.
 */
class FacebookAuthButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    fun onFacebookSignInResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}

package app.signin.button

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FacebookAuthenticationActivity

/** The Facebook login's request code, under which its result comes back to the host activity. */
const val FACEBOOK_REQUEST_CODE = 64206

/**
 * The Facebook sign-in row. Its login screen is FacebookAuthenticationActivity, whose result the
 * host hands back through onFacebookSignInResult.
 */
class FacebookAuthButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    var authView: FacebookAuthView? = null

    fun signIn() = (context as Activity).startActivityForResult(Intent(context, FacebookAuthenticationActivity::class.java),
        FACEBOOK_REQUEST_CODE)

    fun onFacebookSignInResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FACEBOOK_REQUEST_CODE && resultCode == Activity.RESULT_OK) authView?.onAuthenticationSuccess()
    }
}

package app.signin.view

import android.view.View
import com.ten.carcraftmag.R
import java.util.Locale

/**
 * The sign-in form with the new account's names: the account is made by the same sign-in
 * request, which carries them.
 */
open class SignUpFormFragment : SignInFormFragment() {

    override val layout = R.layout.fragment_sign_up_form

    override fun submit(view: View) {
        if (!filled(view, R.id.email, R.id.password, R.id.first_name, R.id.last_name)) return
        userManagerRepository.setAnalyticsSignUpType("email")
        userManagerRepository.setAnalyticsSignInType("email")
        presenter.signInProcess(text(view, R.id.email), text(view, R.id.password), text(view, R.id.first_name),
            text(view, R.id.last_name), Locale.getDefault().country, Locale.getDefault().language)
    }
}

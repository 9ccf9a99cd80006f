/*
 * Runs SignInFragment's Facebook button lookup once the auth options list has been laid out, then
 * unregisters itself so later layouts do not repeat the lookup.
 */
package app.signin.view

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.ten.carcraftmag.R

class SignInLayoutListener(private val recyclerView: RecyclerView,
                           private val signInFragment: SignInFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        signInFragment.setupSpecificAuthButtons()
        // Because findViewById also matches the view it is called on, this finds recyclerView
        // itself when it carries that id.
        recyclerView.findViewById<RecyclerView>(R.id.fragment_signin_auth_options_rv)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
}

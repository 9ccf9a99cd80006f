package app.signin.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ActivityNavigator
import app.signin.button.FacebookAuthButton
import app.signin.view.AuthView
import app.signin.view.SIGN_UP_VIEW_TYPE
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationView
import com.ten.carcraftmag.R

/**
 * One button per sign-in option. Sign-in and sign-up open their forms in the authentication host,
 * or start it when the list is shown elsewhere.
 */
class AuthOptionsAdapter(private val context: Context, private val options: List<Int>,
                         private val authView: AuthView, private val sourceScreen: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun getButtonPositionByType(type: Int): Int = options.indexOf(type)

    override fun getItemCount() = options.size

    override fun getItemViewType(position: Int) = options[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val button = if (viewType == 1) FacebookAuthButton(parent.context) else Button(parent.context)
        button.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(button) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val button = holder.itemView as Button
        val signUp = options[position] == SIGN_UP_VIEW_TYPE
        button.text = context.getString(when (options[position]) {
            1 -> R.string.sign_in_facebook
            SIGN_UP_VIEW_TYPE -> R.string.sign_up_email
            else -> R.string.sign_in_email
        })
        button.setOnClickListener {
            val host = context as? AuthenticationView
            when {
                host != null && signUp -> host.goToSignUpFormFragment()
                host != null -> host.goToSignInFormFragment()
                signUp -> ActivityNavigator(context as Activity).navigateToSignUpForResult(sourceScreen)
                else -> ActivityNavigator(context as Activity).navigateToSignInFormForResult(sourceScreen)
            }
        }
    }
}

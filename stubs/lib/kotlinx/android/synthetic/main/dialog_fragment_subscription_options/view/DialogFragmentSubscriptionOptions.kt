/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout
 * dialog_fragment_subscription_options (the compiler plugin does not run here): each property
 * looks its view up with findViewById.
 */
package kotlinx.android.synthetic.main.dialog_fragment_subscription_options.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ten.carcraftmag.R

val View.subscription_info: TextView get() = findViewById(R.id.subscription_info)
val View.autorenewal_disclaimer: TextView get() = findViewById(R.id.autorenewal_disclaimer)
val View.terms_link: TextView get() = findViewById(R.id.terms_link)
val View.terms_separator: TextView get() = findViewById(R.id.terms_separator)
val View.privacy_policy_link: TextView get() = findViewById(R.id.privacy_policy_link)
val View.rv_subscription_options: RecyclerView get() = findViewById(R.id.rv_subscription_options)

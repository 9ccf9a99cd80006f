// Stand-in for the Kotlin Android Extensions (the compiler plugin does not run under Maven): the
// views of layout activity_payment_summary that PaymentSummaryActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_payment_summary

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ten.carcraftmag.R

/**
 * Each access repeats findViewById, whereas the plugin caches an activity's views after their
 * first lookup.
 */
val Activity.payment_summary_root: View? get() = findViewById(R.id.payment_summary_root)
val Activity.payment_method_call_to_action_root: View? get() = findViewById(R.id.payment_method_call_to_action_root)
val Activity.error_view: View? get() = findViewById(R.id.error_view)
val Activity.progress_bar: View? get() = findViewById(R.id.progress_bar)
val Activity.second_row: View? get() = findViewById(R.id.second_row)
val Activity.add_payment_button: View? get() = findViewById(R.id.add_payment_button)
val Activity.btn_update: View? get() = findViewById(R.id.btn_update)
val Activity.btn_delete: View? get() = findViewById(R.id.btn_delete)
val Activity.empty_state_view_cta_b: View? get() = findViewById(R.id.empty_state_view_cta_b)
/**
 * The !! throws when the id is absent from the layout, whereas the plugin's property yields null.
 */
val Activity.tv_address: TextView get() = findViewById<TextView>(R.id.tv_address)!!
val Activity.tv_city: TextView get() = findViewById<TextView>(R.id.tv_city)!!
val Activity.tv_state: TextView get() = findViewById<TextView>(R.id.tv_state)!!
val Activity.tv_country: TextView get() = findViewById<TextView>(R.id.tv_country)!!
val Activity.tv_payment_method: TextView get() = findViewById<TextView>(R.id.tv_payment_method)!!
val Activity.tv_first_row_label: TextView get() = findViewById<TextView>(R.id.tv_first_row_label)!!
val Activity.tv_first_row_item: TextView get() = findViewById<TextView>(R.id.tv_first_row_item)!!
val Activity.tv_second_row_label: TextView get() = findViewById<TextView>(R.id.tv_second_row_label)!!
val Activity.tv_second_row_item: TextView get() = findViewById<TextView>(R.id.tv_second_row_item)!!

/*
 * Turns the given settings items into text rows, built once at construction. Each row is a label
 * paired with the listener call it makes when tapped.
 */
package app.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ten.carcraftmag.R
import settings.model.SettingItem

/**
 * The account tab's rows: the signed-in email (or the sign-in row), the given settings entries,
 * and the version footer in the accent colour.
 */
class SettingsListAdapter(private val context: Context, items: List<SettingItem>,
                          private val listener: SettingsListener, private val email: String,
                          private val version: String, private val accentColor: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only clickOnProfile and clickOnFooter are wired directly here, and the other calls are
     * reached through each SettingItem's click.
     */
    interface SettingsListener {
        fun clickOnProfile()
        fun clickOnPaymentProfile()
        fun clickOnRestorePurchases()
        fun clickOnPreferences()
        fun clickOnStores()
        fun clickOnHowTo()
        fun clickOnFaqs()
        fun clickOnContactUs()
        fun clickOnLegal()
        fun clickOnFooter()
    }

    /**
     * Labels are resolved now, so later changes to items or strings do not show. With three items
     * there are five rows: index 0 is the profile row and index 4 is the footer.
     */
    private val rows: List<Pair<String, () -> Unit>> =
        listOf<Pair<String, () -> Unit>>((email.ifEmpty { context.getString(R.string.settings_sign_in) }) to listener::clickOnProfile) +
            items.map { item -> context.getString(item.titleResource) to { item.click(listener) } } +
            listOf(version to listener::clickOnFooter)

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The root of the item_setting layout must be a TextView, or this cast fails.
        val text = holder.itemView as TextView
        text.text = rows[position].first
        if (position == rows.lastIndex) text.setTextColor(accentColor)
        text.setOnClickListener { rows[position].second() }
    }
}

/*
 * Shows subscription options as tappable rows, each with a description, a formatted price,
 * optional free-trial text and a background that marks whether it is selected. The selection state
 * is the selected flag on the SubscriptionOption objects themselves, so it is shared with whoever
 * owns the data list. A tap sets the flag on the tapped option and notifies the listener. Calling
 * unselectOldOption with that option then clears the flag on the other options and rebinds every
 * row.
 */
package app.toc.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import app.navigation.ViewVisibilityUtils
import app.ui.helpers.formatPrice
import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOption
import com.ten.carcraftmag.R

class SubscriptionOptionAdapter(
    val data: List<SubscriptionOption>,
    val listener: OnOptionSelectedListener,
    private val backgroundSelected: Int,
    private val backgroundUnselected: Int,
) : RecyclerView.Adapter<SubscriptionOptionAdapter.OptionViewHolder>() {

    /**
     * Options are compared by equality, so the option passed in keeps its flag, and so does any
     * option equal to it. notifyDataSetChanged rebinds every row, because any row's background may
     * have changed.
     */
    fun unselectOldOption(selectedOption: SubscriptionOption) {
        val listFiltered = data.filter { it != selectedOption }
        listFiltered.forEach {
            it.selected = false
        }
        notifyDataSetChanged()
    }


    class OptionViewHolder(
        val listener: OnOptionSelectedListener,
        itemView: View,
        private val backgroundSelected: Int,
        private val backgroundUnselected: Int
    ) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up by id on every bind rather than cached in the holder.
         */
        fun bindData(option: SubscriptionOption) {
            val tvDescription =
                itemView.findViewById<TextView>(ResourceIds.tv_subscription_desc)
            tvDescription.text = option.description
            val tvPrice = itemView.findViewById<TextView>(ResourceIds.tv_subscription_price)
            tvPrice.text = option.currencyCode.formatPrice(option.price)

            val freeTrialPeriod = option.freeTrialPeriod
            // A null free-trial period leaves the trial text view untouched. An empty period hides
            // the view. Any other value is shown through the free_trial_suffix format string.
            freeTrialPeriod?.let {
                if (it.isEmpty()) {
                    val freeTrialTextView = itemView.findViewById<TextView>(ResourceIds.ft_period)
                    ViewVisibilityUtils.setGone(freeTrialTextView)
                } else {
                    val freeTrialTextView =
                        itemView.findViewById<TextView>(ResourceIds.ft_period)
                    ViewVisibilityUtils.setVisible(freeTrialTextView)
                    freeTrialTextView.text = itemView.context.getString(
                        R.string.free_trial_suffix,
                        it
                    )
                }
            }


            // The tap sets only this option's flag; clearing the flags on the other options is
            // done by unselectOldOption.
            itemView.setOnClickListener {
                option.selected = true
                listener.onOptionSelected(option)
            }

            // Both values are drawable resource ids passed through from the adapter's constructor.
            val background =
                if (option.selected) backgroundSelected else backgroundUnselected
            val container = itemView.findViewById<ConstraintLayout>(ResourceIds.subsc_option_container)
            container.setBackgroundResource(background)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.subscription_option_item, parent, false)
        return OptionViewHolder(
            listener,
            itemView,
            backgroundSelected,
            backgroundUnselected
        )
    }

}

/*
 * Shows subscription plans in a dialog and reports the tapped plan to the hosting activity.
 * newInstance packs the plans and flags into the fragment arguments. onViewCreated unpacks them,
 * picks which renewal info text and legal disclaimer to show, preselects the first plan when none
 * is marked, and binds a RecyclerView adapter that calls back into onOptionSelected. The host is
 * captured in onAttach only if the activity implements SubscriptionModesDialogListener, and it is
 * cleared in onDetach. A tap is forwarded after a short delay, and then the dialog dismisses
 * itself.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import app.issue.subscription.PurchaseModeResolver
import app.toc.adapter.OnOptionSelectedListener
import app.toc.adapter.SubscriptionOptionAdapter
import app.ui.helpers.setTextViewWithSubstringBold
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible

import com.ten.carcraftmag.R

import kotlinx.android.synthetic.main.dialog_fragment_subscription_options.view.*

class SubscriptionOptionsDialog : DialogFragment(),
    OnOptionSelectedListener {

    // Assigned in onViewCreated only when the options list is non-null; onOptionSelected and
    // onResume read it.
    private lateinit var subscriptionOptionsAdapter: SubscriptionOptionAdapter
    // Null when the activity does not implement the interface, and after detach; taps and link
    // clicks then do nothing.
    private var onSubscriptionOptionListener: SubscriptionModesDialogListener? = null
    // The list's elements are changed in place: the default selection sets selected on the first
    // element.
    private var subscriptionOptions: List<SubscriptionOption>? = null
    // These flags default to false and are overwritten from the arguments in onViewCreated.
    private var hasTermsConditions = false
    private var hasPrivacyPolicy = false
    private var isGoogleIAPSupported = false
    private var hasFreeTrialOption = false

    companion object {
        val TAG: String = SubscriptionOptionsDialog::class.java.simpleName

        const val ARGS_SUBS_OPT = "SUBS_OPT"
        const val ARGS_SUBS_TERMS = "SUBS_TERMS"
        const val ARGS_SUBS_PRIVACY = "SUBS_PRIVACY"
        const val ARGS_IS_GOOGLE_IAP_SUPPORTED = "IS_GOOGLE_IAP_SUPPORTED"
        const val ARGS_HAS_FREE_TRIAL = "HAS_FREE_TRIAL"
        /**
         * Milliseconds onOptionSelected waits after updating the adapter before it calls back and
         * dismisses.
         */
        const val SELECTOR_DELAY = 200L
        /**
         * Index that is preselected when no option arrives with selected set.
         */
        const val SELECTED_OPTION_BY_DEFAULT = 0

        /**
         * All inputs go into the arguments Bundle, which Android restores when it re-creates the
         * fragment, whereas constructor fields would be lost.
         */
        fun newInstance(
            subscriptionOptions: List<SubscriptionOption>,
            hasTermsConditions: Boolean = false,
            hasPrivacyPolicy: Boolean = false,
            isGoogleIAPSupported: Boolean,
            hasFreeTrialOption: Boolean
        ): SubscriptionOptionsDialog {
            return SubscriptionOptionsDialog().apply {
                arguments = Bundle().apply {
                    // Stored as a Parcelable array; onViewCreated turns it back into a list.
                    this.putParcelableArray(ARGS_SUBS_OPT, subscriptionOptions.toTypedArray())
                    this.putBoolean(ARGS_SUBS_TERMS, hasTermsConditions)
                    this.putBoolean(ARGS_SUBS_PRIVACY, hasPrivacyPolicy)
                    this.putBoolean(ARGS_IS_GOOGLE_IAP_SUPPORTED, isGoogleIAPSupported)
                    this.putBoolean(ARGS_HAS_FREE_TRIAL, hasFreeTrialOption)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            DialogFragment.STYLE_NORMAL,
            com.facebook.R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_subscription_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any flag missing from the Bundle reads as false.
        arguments?.apply {
            hasPrivacyPolicy = getBoolean(ARGS_SUBS_PRIVACY)
            hasTermsConditions = getBoolean(ARGS_SUBS_TERMS)
            isGoogleIAPSupported = getBoolean(ARGS_IS_GOOGLE_IAP_SUPPORTED)
            hasFreeTrialOption = getBoolean(ARGS_HAS_FREE_TRIAL)
            subscriptionOptions =
                getParcelableArray(ARGS_SUBS_OPT)?.toList() as List<SubscriptionOption>
        }
        when {
            // The first match wins: when both flags are set, the free-trial wording is used
            // instead of the plain IAP wording, and when neither is set the info line is hidden.
            hasFreeTrialOption -> {
                // This is a format string whose placeholder setInfoText fills with the
                // auto-renewal disclaimer.
                val tagSkuMultiSubs = getString(R.string.multisubscription_autorenewal_disclaimer_freetrial_param)
                val autoRenewalDisclaimer = getString(R.string.autorenewal_disclaimer)

                setInfoText(tagSkuMultiSubs, autoRenewalDisclaimer)
            }
            isGoogleIAPSupported -> {
                val tagSkuMultiSubs = getString(R.string.multisubscription_autorenewal_disclaimer_param)
                val autoRenewalDisclaimer = getString(R.string.autorenewal_disclaimer)

                setInfoText(tagSkuMultiSubs, autoRenewalDisclaimer)
            }
            else -> requireView().subscription_info.setGone()
        }
        when {
            // The combined case is tested first so it is not caught by the single-link branches
            // below; each branch wires only its own links, and with neither flag the disclaimer is
            // hidden.
            hasTermsConditions && hasPrivacyPolicy -> {
                val disclaimer = getString(
                    R.string.autorenewal_disclaimer_tc_and_pp,
                    getString(R.string.terms_and_conditions_item),
                    getString(R.string.privacy_policy_item)
                )

                setLegalityText(disclaimer)
                requireView().terms_link.setVisible()
                requireView().terms_separator.setVisible()
                requireView().privacy_policy_link.setVisible()
                // The click goes through the nullable listener, so it is ignored while no host is
                // attached.
                requireView().terms_link.setOnClickListener { onSubscriptionOptionListener?.onClickTerms() }
                requireView().privacy_policy_link.setOnClickListener { onSubscriptionOptionListener?.onClickPolicy() }
            }

            hasTermsConditions -> {
                val disclaimer = getString(
                    R.string.autorenewal_disclaimer_tc_only,
                    getString(R.string.terms_and_conditions_item)
                )

                setLegalityText(disclaimer)
                requireView().terms_link.setVisible()
                requireView().terms_link.setOnClickListener { onSubscriptionOptionListener?.onClickTerms() }
            }

            hasPrivacyPolicy -> {
                val disclaimer = getString(
                    R.string.autorenewal_disclaimer_pp_only,
                    getString(R.string.privacy_policy_item)
                )

                setLegalityText(disclaimer)
                requireView().privacy_policy_link.setVisible()
                requireView().privacy_policy_link.setOnClickListener { onSubscriptionOptionListener?.onClickPolicy() }
            }
            else -> requireView().autorenewal_disclaimer.setGone()
        }

        // This whole block is skipped when no options were passed, which leaves the adapter
        // unassigned.
        subscriptionOptions?.apply {
            // Options that are already marked selected keep their mark, and more than one may be
            // marked.
            val selected = subscriptionOptions?.filter { subscriptionOption ->
                return@filter subscriptionOption.selected
            }

            // Without a preselected option, the first one is selected
            if (selected.isNullOrEmpty()) {
                // This sets the flag on the shared object, so the adapter shows it; on an empty
                // list, indexing element 0 throws.
                this[SELECTED_OPTION_BY_DEFAULT].selected = true
            }

            // Passing the dialog as the listener routes row taps to onOptionSelected.
            subscriptionOptionsAdapter = SubscriptionOptionAdapter(
                data = this,
                listener = this@SubscriptionOptionsDialog,
                backgroundSelected = com.calnovo.sdk.R.drawable.rounded_rectangle_selected_bg,
                backgroundUnselected = com.calnovo.sdk.R.drawable.rounded_rectangle_bg
            )
            requireView().rv_subscription_options.layoutManager = LinearLayoutManager(context)
            requireView().rv_subscription_options.adapter = subscriptionOptionsAdapter
            subscriptionOptionsAdapter.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the activity is checked, so a parent fragment that implements the interface
        // receives no callbacks.
        if (activity is SubscriptionModesDialogListener) {
            onSubscriptionOptionListener = activity as SubscriptionModesDialogListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        onSubscriptionOptionListener = null
    }

    // The adapter clears the previous selection right away; the callback and dismiss run
    // SELECTOR_DELAY ms later on this thread's Looper.
    override fun onOptionSelected(optionSelected: SubscriptionOption) {
        subscriptionOptionsAdapter.unselectOldOption(optionSelected)
        // Reports the choice and closes the dialog after a short delay
        Handler().postDelayed({
            onSubscriptionOptionListener?.apply {
                // A null sku reports the plan by id only; otherwise the stored int is resolved
                // back into a PurchaseMode for the IAP callback.
                when (optionSelected.sku) {
                    null -> {
                        onSubscriptionOptionSelected(id = optionSelected.id)
                    }
                    else -> {
                        onGoogleIapSubscriptionOptionSelected(
                            id = optionSelected.id,
                            purchaseMode = PurchaseModeResolver.getWithValue(optionSelected.purchaseMode),
                            sku = optionSelected.sku
                        )
                    }
                }
                // This is inside the listener's apply, so the dialog dismisses itself only when a
                // host is attached.
                dismiss()
            }
        }, SELECTOR_DELAY)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows on return so they match the current selected flags.
        subscriptionOptionsAdapter.notifyDataSetChanged()
    }

    // infoFormat's placeholder receives infoText, and only that substring is bolded.
    private fun setInfoText(infoFormat: String, infoText: String) {
        // For example, the format "Plan: %s" with infoText "Renews monthly" gives "Plan: Renews
        // monthly" with only "Renews monthly" in bold.
        requireView().subscription_info.text = String.format(
            infoFormat,
            infoText
        )
        requireView().subscription_info.setTextViewWithSubstringBold(infoText)
        requireView().subscription_info.setVisible()
    }

    // Used by each legal branch; it makes the whole disclaimer bold and visible.
    private fun setLegalityText(autoRenewalDisclaimer: String?) {
        requireView().autorenewal_disclaimer.text = autoRenewalDisclaimer
        requireView().autorenewal_disclaimer.typeface = Typeface.DEFAULT_BOLD
        requireView().autorenewal_disclaimer.setVisible()
    }
}

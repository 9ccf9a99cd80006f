/*
 * Callback through which a subscription option row reports that the user tapped it.
 */
package app.toc.adapter

import com.calnovo.baseapplication.common.presentation.issue.view.custom.SubscriptionOption

interface OnOptionSelectedListener {

    fun onOptionSelected(option: SubscriptionOption)
}

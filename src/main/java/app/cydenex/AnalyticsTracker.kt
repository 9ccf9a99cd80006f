/*
 * Declares analytics hooks for conditions-link clicks and sign-in or sign-up actions.
 */
package app.cydenex

import android.util.SparseArray

interface AnalyticsTracker {
	fun trackClickOnConditionsLink(actionId: Int, params: SparseArray<String>)

	fun trackSignInAction(sourceScreen: String)

	fun trackSignUpAction(sourceScreen: String)
}

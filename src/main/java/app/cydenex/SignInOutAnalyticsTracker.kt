/*
 * Reports sign-in and sign-up actions to the analytics repository. Each action carries the user
 * manager's current sign-in or sign-up type and the caller's source screen. Conditions-link clicks
 * pass straight through. Both parameter arrays are keyed by string resource ids and sized for
 * their two entries.
 */
package app.cydenex

import analytics.repository.AnalyticsRepository
import android.util.SparseArray
import app.library.user.UserManagerRepository
import com.ten.carcraftmag.R

class SignInOutAnalyticsTracker(
	private val userManagerRepository: UserManagerRepository,
	private val calnovoAnalyticsRepository: AnalyticsRepository) :
	AnalyticsTracker {
	override fun trackClickOnConditionsLink(actionAnalyticsId: Int, params: SparseArray<String>) {
		// Passes the caller's action id and params on unchanged, through track rather than
		// trackAction.
		calnovoAnalyticsRepository.track(actionAnalyticsId, params)
	}

	override fun trackSignInAction(sourceScreen: String) {
		val trackParamsArray = SparseArray<String>(2).apply {
			put(R.string.an_param_sign_in_type, userManagerRepository.analyticsSignInType)
			put(R.string.zsdk_an_param_sourcescreen, sourceScreen)
		}
		calnovoAnalyticsRepository.trackAction(R.string.an_action_sign_in, trackParamsArray)
	}

	override fun trackSignUpAction(sourceScreen: String) {

		val trackParamsArray = SparseArray<String>(2).apply {
			// Reuses the sign-in type key, so sign-in and sign-up events differ in action id and
			// value, not in parameter key.
			put(R.string.an_param_sign_in_type, userManagerRepository.analyticsSignUpType)
			put(R.string.zsdk_an_param_sourcescreen, sourceScreen)

		}
		calnovoAnalyticsRepository.trackAction(R.string.an_action_sign_up, trackParamsArray)

	}
}

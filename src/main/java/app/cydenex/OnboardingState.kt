package app.cydenex

import rx.Observable

/**
 * Onboarding flags. Only checkInitialData() is asynchronous and returned as an Observable.
 */
interface OnboardingState {

	fun hasOnboardingCards(): Boolean

	fun hasSeenOnboarding(): Boolean

	fun checkInitialData(): Observable<Boolean>
}

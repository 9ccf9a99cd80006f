/*
 * Lists the states the onboarding view model publishes: Loaded with the mapped steps, or Started.
 */
package onboarding.presentation.viewmodel

import onboarding.presentation.model.OnboardingStep

sealed class OnboardingViewState {
    class Started: OnboardingViewState()

    class Loaded(val steps: List<OnboardingStep>) : OnboardingViewState()
}

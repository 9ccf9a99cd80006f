/*
 * Copies each domain onboarding step into the Parcelable view model one to one, keeping the list
 * order.
 */
package onboarding.presentation.mapper

import javax.inject.Inject
import onboarding.domain.model.OnboardingStepData
import onboarding.presentation.model.OnboardingStep

class OnboardingStepMapper @Inject constructor() {

    fun mapToView(steps: List<OnboardingStepData>): List<OnboardingStep> =
        steps.map { OnboardingStep(it.imageRes, it.title, it.subtitle) }
}

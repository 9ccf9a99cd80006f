package onboarding.domain.model

/**
 * One onboarding card as configured: its picture and texts as resources.
 */
class OnboardingStepData(val imageRes: Int, val title: String, val subtitle: String?)

/*
 * Creates an OnboardingStepFragment whose page and step are stored in its arguments, so they
 * survive fragment recreation.
 */
package onboarding.presentation.fragment

import android.os.Bundle
import onboarding.presentation.model.OnboardingStep

/**
 * The fragment reads this key as a literal, so both must change together.
 */
private const val ARG_STEP = "ARG_STEP"
private const val ARG_PAGE = "ARG_PAGE"

fun newInstanceOfOnboardingStepFragment(page: Int, step: OnboardingStep): OnboardingStepFragment {
    return OnboardingStepFragment().apply {
        arguments = Bundle().apply {
            putInt(ARG_PAGE, page)
            putParcelable(ARG_STEP, step)
        }
    }
}

/*
 * Backs a ViewPager with one state-saving fragment per onboarding step, and only the visible page
 * is resumed.
 */
package onboarding.presentation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import onboarding.presentation.fragment.newInstanceOfOnboardingStepFragment
import onboarding.presentation.model.OnboardingStep

class OnboardingPagerAdapter(fragmentManager: FragmentManager, val data: List<OnboardingStep>) :
    FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Fragment {
        // The position is passed on as the page number.
        return newInstanceOfOnboardingStepFragment(position, data[position])
    }

    fun getOnboardingStep(position: Int): OnboardingStep = data[position]

    /**
     * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, even
     * pages that did not change.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}

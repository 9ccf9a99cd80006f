/*
 * Shows a single onboarding step. The layout is inflated first, then once the activity exists the
 * image, title and optional subtitle are filled from the step stored in the arguments.
 */
package onboarding.presentation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.navigation.util.StringUtils
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import onboarding.presentation.model.OnboardingStep

class OnboardingStepFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_onboarding_step, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If the arguments or the step are missing, the views keep their layout defaults; the view
        // is non-null here because onCreateView has already returned it.
        arguments?.getParcelable<OnboardingStep>("ARG_STEP")?.let { step ->
            view!!.findViewById<ImageView>(R.id.iv_onboarding).setImageResource(step.imageRes)
            view!!.findViewById<TextView>(R.id.tv_title).text = step.title

            // Visibility is set explicitly in both branches, so the subtitle is hidden for a null
            // or empty value and shown otherwise.
            if (StringUtils.isEmptyOrNull(step.subtitle)) {
                view!!.findViewById<TextView>(R.id.tv_subtitle).visibility = View.GONE
            } else {
                view!!.findViewById<TextView>(R.id.tv_subtitle).text = step.subtitle
                view!!.findViewById<TextView>(R.id.tv_subtitle).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

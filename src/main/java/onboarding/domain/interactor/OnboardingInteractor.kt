/*
 * Builds onboarding cards from three parallel resource arrays, capped by the configured count, and
 * records that onboarding was seen.
 */
package onboarding.domain.interactor

import android.content.res.Resources
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import com.ten.carcraftmag.R
import javax.inject.Inject
import onboarding.domain.model.OnboardingStepData

/**
 * The onboarding cards come from the resources, as many as the configuration asks for; having
 * seen them is kept with the user's settings.
 */
class OnboardingInteractor @Inject constructor(
    private val resources: Resources,
    private val configurationRepository: ConfigurationRepository,
    private val userManagerRepository: UserManagerRepository
) {

    fun getOnboardingData(): List<OnboardingStepData> {
        val titles = resources.getStringArray(R.array.onboarding_titles)
        val subtitles = resources.getStringArray(R.array.onboarding_subtitles)
        val images = resources.obtainTypedArray(R.array.onboarding_images)
        // The titles set the upper bound: a configured count of 5 with 3 titles gives 3 cards, and
        // a count of 0 or below gives an empty list. Missing subtitles become null through
        // getOrNull.
        val count = minOf(configurationRepository.getNumberOnboardingCards(), titles.size)
        val steps = (0 until count).map {
            OnboardingStepData(images.getResourceId(it, 0), titles[it], subtitles.getOrNull(it))
        }
        // map runs eagerly, so every image id is read before the typed array is recycled.
        images.recycle()
        return steps
    }

    fun saveOnboardingPrefs() {
        userManagerRepository.setOnboardingSeen()
    }
}

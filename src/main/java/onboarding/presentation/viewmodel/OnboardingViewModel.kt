/*
 * Drives onboarding: initialize loads the steps off the main thread, maps them for display and
 * publishes Loaded. onStartApp saves the onboarding preferences and then publishes Started.
 */
package onboarding.presentation.viewmodel

import com.calnovo.baseapplication.common.presentation.common.view.viewmodel.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onboarding.domain.interactor.OnboardingInteractor
import onboarding.domain.model.OnboardingStepData
import onboarding.presentation.mapper.OnboardingStepMapper

class OnboardingViewModel @Inject constructor(private val interactor: OnboardingInteractor,
                                              private val mapper: OnboardingStepMapper) : BaseViewModel<OnboardingViewState>() {

    override fun initialize() {
        launch {
            // Only the interactor call runs on Dispatchers.IO; the result is handled back in the
            // launching coroutine's context.
            onStepsLoaded(withContext(Dispatchers.IO) {
                interactor.getOnboardingData()
            })
        }
    }

    private fun onStepsLoaded(list: List<OnboardingStepData>) {
        updateState(OnboardingViewState.Loaded(mapper.mapToView(list)))
    }

    fun onStartApp() {
        // Preferences are saved synchronously before Started is emitted.
        interactor.saveOnboardingPrefs()
        updateState(OnboardingViewState.Started())
    }
}

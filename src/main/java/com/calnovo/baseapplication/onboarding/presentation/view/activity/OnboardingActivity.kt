/*
 * Shows the onboarding steps in a ViewPager and leaves for the default tab when the user starts
 * the app. The OnboardingViewModel is built by a factory from the application component's
 * onboarding interactor and an OnboardingStepMapper. Its state is rendered as it changes: Loaded
 * puts the steps in the pager, and Started navigates to the default tab and finishes this
 * activity. The next button moves the pager forward one page. On the last page, or when there is
 * no adapter, it asks the view model to start the app. initialize() is called only after the
 * observer and click listener are in place.
 */
package com.calnovo.baseapplication.onboarding.presentation.view.activity

import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.activity.FunctionObserver
import com.calnovo.baseapplication.common.presentation.common.view.activity.LifecycleFunctionOwner
import com.ten.carcraftmag.R
import onboarding.presentation.adapter.OnboardingPagerAdapter
import onboarding.presentation.mapper.OnboardingStepMapper
import onboarding.presentation.viewmodel.OnboardingViewModel
import onboarding.presentation.viewmodel.OnboardingViewState

/**
 * Pages through the onboarding cards; the button on the last card starts the app.
 */
class OnboardingActivity : BaseActivity() {

    /**
     * Set in onCreate before the observer, the click listener or initialize() can use it.
     */
    private lateinit var viewModel: OnboardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // ViewModelProvider calls create only when no OnboardingViewModel is stored for this
        // activity yet, so a configuration change reuses the existing one and its state.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                OnboardingViewModel(applicationComponent.onboardingInteractor(), OnboardingStepMapper()) as T
        }).get(OnboardingViewModel::class.java)
        // The observed value is cast to OnboardingViewState, so the view model's state must only
        // ever hold that type.
        viewModel.state.observe(LifecycleFunctionOwner { lifecycle }, FunctionObserver {
            render(it as OnboardingViewState)
        })
        findViewById<Button>(R.id.btn_onboarding_next).setOnClickListener { onNextClicked() }
        viewModel.initialize()
    }

    private fun render(state: OnboardingViewState) {
        // Only Loaded and Started change the screen; Loaded replaces the whole adapter each time
        // it arrives.
        when (state) {
            is OnboardingViewState.Loaded ->
                findViewById<ViewPager>(R.id.vp_onboarding).adapter =
                    OnboardingPagerAdapter(supportFragmentManager, state.steps)
            is OnboardingViewState.Started -> {
                activityModule.navigator().navigateToDefaultTab()
                finish()
            }
        }
    }

    private fun onNextClicked() {
        val pager = findViewById<ViewPager>(R.id.vp_onboarding)
        val count = pager.adapter?.count ?: 0
        // With 3 steps, currentItem 0 goes to 1 and 1 goes to 2, and at 2 (count - 1) the app
        // starts; with no adapter, count is 0 and the check against -1 always fails, so the app
        // starts at once.
        if (pager.currentItem < count - 1) {
            pager.currentItem = pager.currentItem + 1
        } else {
            viewModel.onStartApp()
        }
    }
}

/*
 * Base for the app's activities: onCreate injects dependencies from the application-wide component
 * and locks phones to portrait, and back from a deep-linked launch opens the home screen instead
 * of simply finishing.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivityKeys
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent
import app.shared.base.common.presentation.ui.view.module.ActivityModule
import app.navigation.ActivityNavigator

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Subclasses may override this to inject into their own type; the default injects this base
     * instance.
     */
    protected open fun initializeInjector() {
        applicationComponent.inject(this)
    }

    private fun lockOrientationOnPhone() {
        // Tablets keep any orientation; only non-tablets are forced to portrait.
        if (!UIUtilsSDK.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The application must be a CalnovoApplication, or this cast throws.
     */
    protected val applicationComponent: ApplicationComponent
        get() = (application as CalnovoApplication).applicationComponent

    /**
     * Builds a new ActivityModule on every read.
     */
    protected val activityModule: ActivityModule
        get() = ActivityModule(this)

    override fun onBackPressed() {
        // When launched with the deep-link extra set, back starts HomeActivity on the shop tab,
        // with CLEAR_TOP and NEW_TASK, and then finishes this activity.
        if (intent.getBooleanExtra(ActivityNavigator.EXTRA_IS_DEEPLINK, false)) {
            val mainIntent = Intent(this, HomeActivity::class.java)
            mainIntent.putExtra(HomeActivityKeys.TAB_MENU_ID_EXTRA, R.id.menu_shop)
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(mainIntent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs right after super.onCreate, before any subclass's own onCreate work.
        initializeInjector()
        lockOrientationOnPhone()
    }
}

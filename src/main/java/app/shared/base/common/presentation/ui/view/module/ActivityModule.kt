package app.shared.base.common.presentation.ui.view.module

import androidx.appcompat.app.AppCompatActivity
import app.navigation.ActivityNavigator
import app.navigation.Navigator

/**
 * What a screen hands its components: the screen itself and a navigator bound to it.
 */
class ActivityModule(private val activity: AppCompatActivity) {

    fun activity(): AppCompatActivity = activity

    fun navigator(): Navigator = ActivityNavigator(activity)
}

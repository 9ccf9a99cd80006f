package app.ui.di.module

import androidx.fragment.app.Fragment
import app.navigation.ActivityNavigator
import app.navigation.Navigator

/**
 * What a fragment hands its component: the fragment and a navigator bound to its activity.
 */
class FragmentModule(private val fragment: Fragment) {

    fun fragment(): Fragment = fragment

    fun navigator(): Navigator = ActivityNavigator(fragment)
}

/*
 * Small fragment-transaction helpers. addAndHide commits at once with commitNow, so the fragment
 * is attached and hidden when it returns. show, hide and remove use commit, which runs the
 * transaction later on the main thread.
 */
package core.app.base.common.presentation.common.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun addAndHide(fragmentManager: FragmentManager, containerId: Int, fragment: Fragment, tag: String) {
    fragmentManager.beginTransaction().add(containerId, fragment, tag).hide(fragment).commitNow()
}

fun show(fragmentManager: FragmentManager, fragment: Fragment) {
    fragmentManager.beginTransaction().show(fragment).commit()
}

fun hide(fragmentManager: FragmentManager, fragment: Fragment) {
    fragmentManager.beginTransaction().hide(fragment).commit()
}

fun remove(fragmentManager: FragmentManager, fragment: Fragment) {
    fragmentManager.beginTransaction().remove(fragment).commit()
}

package app.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the fragment in the container, on the back stack under the tag.
 */
fun FragmentManager.replace(containerViewId: Int, fragment: Fragment?, tag: String?) {
    fragment ?: return
    beginTransaction().replace(containerViewId, fragment, tag).addToBackStack(tag).commit()
}

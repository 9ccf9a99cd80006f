package app.ui.helpers

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentTransactionUtils {

    @JvmStatic
    fun replace(fragmentManager: FragmentManager, containerViewId: Int, fragment: Fragment) {
        fragmentManager.beginTransaction().replace(containerViewId, fragment).commit()
    }

    /**
     * Keeps the fragment in the saved state under the key, if there is one to keep.
     */
    @JvmStatic
    fun putFragmentSafe(fragmentManager: FragmentManager, outState: Bundle, key: String, fragment: Fragment?) {
        if (fragment != null && fragment.isAdded) {
            fragmentManager.putFragment(outState, key, fragment)
        }
    }
}

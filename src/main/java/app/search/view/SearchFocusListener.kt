package app.search.view

import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * Listener to run interactions when search view is focused
 */
class SearchFocusListener(private val activity: FragmentActivity, private val searchFragment: SearchFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Only gaining focus acts; losing focus leaves the snackbar and back arrow as they are.
        if (hasFocus) {
            searchFragment.clearSnackBar()
            searchFragment.showBackArrow()
        }
    }

}

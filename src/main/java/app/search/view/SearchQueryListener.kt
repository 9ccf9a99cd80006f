/*
 * Watches search text changes to toggle the toolbar back arrow, and sends the screen back to
 * categories when the user clears the text.
 */
package app.search.view

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity

/**
 * Listener for query changes when a user types in the search method
 */
class SearchQueryListener(private val activity: FragmentActivity, private val searchFragment: SearchFragment): SearchView.OnQueryTextListener {
    var lastText : String? = null

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Only a change from non-empty to empty text calls the presenter. Resetting lastText stops
        // repeated empty events from calling it again.
        if ((!lastText.isNullOrEmpty()) && newText.isEmpty()) {
            lastText = null
            searchFragment.presenter.shouldShowCategories(false)
            searchFragment.hideBackArrow()
        } else if (newText.isNotEmpty()) {
            lastText = newText
            searchFragment.showBackArrow()
        }
        // Returning false leaves default handling to the SearchView.
        return false
    }

}

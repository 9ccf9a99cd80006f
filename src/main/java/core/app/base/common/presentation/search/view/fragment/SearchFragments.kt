/*
 * Creates a new search fragment with no arguments on each call.
 */
package core.app.base.common.presentation.search.view.fragment

import app.search.view.SearchFragment

object SearchFragments {
    fun newInstanceOfSearchFragment() = SearchFragment()
}

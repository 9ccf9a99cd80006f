package app.search.presenter

import app.cydenex.CategoryVisibilityUseCase
import app.search.view.SearchScreen

/**
 * Decides what the search tab shows while no query is searched: the categories if the
 * configuration shows them, the empty view otherwise.
 */
class SearchScreenPresenter(
        private val searchScreen: SearchScreen,
        private val categoryVisibilityUseCase: CategoryVisibilityUseCase) {

    fun shouldShowCategories(viaNavigationTab: Boolean) {
        if (categoryVisibilityUseCase.shouldShowCategories()) {
            searchScreen.showCategories(viaNavigationTab)
        } else {
            searchScreen.showEmptyView()
        }
    }
}

/*
 * Creates SearchScreenPresenter for the fragment given at construction, pairing it with the
 * category visibility use case passed in.
 */
package app.ui.core.modules

import app.cydenex.CategoryVisibilityUseCase
import app.search.presenter.SearchScreenPresenter
import app.search.view.SearchFragment

class SearchModule(private val searchFragment: SearchFragment) {

    fun provideSearchScreenPresenter(categoryVisibilityUseCase: CategoryVisibilityUseCase) =
        SearchScreenPresenter(searchFragment, categoryVisibilityUseCase)
}

/*
 * Chooses which search screens the view shows, based on the availability list from the interactor.
 * configureScreen subscribes on one scheduler and handles results on the other, and the success
 * callback goes through subscribeErrorSafe.
 */
package app.search.presenter

import app.cydenex.Availability
import app.cydenex.SearchResultsInteractor
import app.ui.helpers.RxUtils.subscribeErrorSafe
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import app.search.view.results.SearchPresenter
import app.search.view.results.SearchResultsView
import rx.Scheduler

class SearchResultsPresenter(
        private val searchView: SearchResultsView,
        private val searchResultsInteractor: SearchResultsInteractor,
        observeOnScheduler: Scheduler,
        subscribeOnScheduler: Scheduler) : BasePresenter(observeOnScheduler, subscribeOnScheduler),
    SearchPresenter {

    /**
     * Returns a fixed length of 2.
     */
    override fun getMinimumSearchLength(): Int {
        return 2
    }

    override fun configureScreen() {
        searchResultsInteractor.searchOptions
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribeErrorSafe({ availabilities ->
                if (availabilities.size == 1) {
                    if (availabilities[0] == Availability.Available) {
                        searchView.showOnlyPublications()
                    } else {
                        searchView.showOnlyArticles()
                    }
                } else {
                    searchView.showAllScreens()
                }
            })
    }
}

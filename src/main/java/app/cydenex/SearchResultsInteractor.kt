package app.cydenex

import rx.Observable

/**
 * Which kinds of search result the app offers: publications and articles.
 */
interface SearchResultsInteractor {
    val searchOptions: Observable<List<Availability>>
}

class SearchResultsInteractorImpl : SearchResultsInteractor {

    override val searchOptions: Observable<List<Availability>>
        get() = Observable.just(listOf(Availability.Available, Availability.Available))
}

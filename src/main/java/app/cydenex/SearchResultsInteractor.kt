package app.cydenex

import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import rx.Observable

/**
 * Which kinds of search result the app offers: publications always, articles only when the
 * project has its latest-news articles.
 */
interface SearchResultsInteractor {
    val searchOptions: Observable<List<Availability>>
}

class SearchResultsInteractorImpl(private val configurationRepository: ConfigurationRepository) : SearchResultsInteractor {

    override val searchOptions: Observable<List<Availability>>
        get() = Observable.fromCallable {
            if (configurationRepository.isLatestNewsOptionAvailable()) listOf(Availability.Available, Availability.Available)
            else listOf(Availability.Available)
        }
}

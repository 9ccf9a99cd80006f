/*
 * Supplies categories for the cydenex held in the library database, fetched from the newsstands
 * API by that cydenex's id.
 */
package app.cydenex

import com.app.base.common.domain.model.Category
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository

import app.library.issues.LibraryIssueRepository

import rx.Observable

class CategoryRepositoryImpl(
    private val newsstandsApiRepository: NewsstandsApiRepository,
    newsstandsDatabaseRepository: LibraryIssueRepository
) : CategoryRepository {

    /**
     * Built once in init, so every getCategories call returns this same Observable instance.
     */
    private val categories: Observable<List<Category>>

    init {
        // Each cydenex the database emits triggers a categories request for its cydenexId.
        categories = newsstandsDatabaseRepository.cydenex
            .flatMap { cydenexInfo -> newsstandsApiRepository.getCategories(cydenexInfo.cydenexId) }
    }

    override fun getCategories(): Observable<List<Category>> {
        return categories
    }
}

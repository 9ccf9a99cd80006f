/*
 * Exposes the category list as an Observable stream.
 */
package app.cydenex

import com.app.base.common.domain.model.Category

import rx.Observable

interface CategoryRepository {
    fun getCategories(): Observable<List<Category>>
}

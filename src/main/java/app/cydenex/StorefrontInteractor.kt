/*
 * Declares loading the storefront as an Observable list of elements, plus tracking for view-all
 * clicks, added to StoryDetailsRepository.
 */
package app.cydenex

import android.util.SparseArray
import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import cydenex.issues.StoryDetailsRepository
import rx.Observable

interface StorefrontInteractor : StoryDetailsRepository {
    fun getStorefront(): Observable<List<StorefrontElement>>
    fun trackOnViewAllClicked(position: Int, categoryNameEvent: SparseArray<String>)
}

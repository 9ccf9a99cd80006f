package app.cydenex

import com.calnovo.baseapplication.common.domain.model.CydenexInfo as NewsstandInfo
import com.app.base.common.data.network.api.dto.NewsstandItem

import rx.Observable

interface CydenexRepository {
    fun getNewsstands(): Observable<List<NewsstandItem>>
    /**
     * The outcome of switching cydenex arrives as a Boolean emission.
     */
    fun changeCydenex(cydenexInfo: NewsstandInfo): Observable<Boolean>
    fun getCurrentCydenex(): Observable<NewsstandInfo>
}

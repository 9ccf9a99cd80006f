package app.cydenex

import analytics.repository.AnalyticsRepository
import app.data.database.CydenexDatabaseRepository
import app.library.user.UserManagerRepository
import com.app.base.common.data.network.api.dto.NewsstandItem
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import rx.Observable

/**
 * The newsstands from the newsstand API, and the switch to one: it becomes the stored newsstand,
 * and the session, the reader SDK and analytics take its id (the session its locale too).
 */
class CydenexRepositoryImpl(
    private val newsstandsApiRepository: NewsstandsApiRepository,
    private val database: CydenexDatabaseRepository,
    private val userManagerRepository: UserManagerRepository,
    private val issueManager: IssueManager,
    private val analyticsRepository: AnalyticsRepository
) : CydenexRepository {

    override fun getNewsstands(): Observable<List<NewsstandItem>> = newsstandsApiRepository.getNewsstands()

    override fun changeCydenex(cydenexInfo: CydenexInfo): Observable<Boolean> =
        database.insertCydenex(cydenexInfo).doOnNext {
            userManagerRepository.setCydenexId(cydenexInfo.cydenexId)
            userManagerRepository.setCydenexLocaleCode(cydenexInfo.localeCode)
            issueManager.setCydenexId(cydenexInfo.cydenexId)
            analyticsRepository.setCydenexId(cydenexInfo.cydenexId)
        }

    override fun getCurrentCydenex(): Observable<CydenexInfo> = database.getCydenex()
}

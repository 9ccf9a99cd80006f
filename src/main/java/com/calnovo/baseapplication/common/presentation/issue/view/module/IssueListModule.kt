/*
 * Builds the presenters of the issue list screens for one PresenterActivity. Two Retrofit services
 * on the newsstand API URL are created lazily on first use and then shared by the presenters this
 * module builds. Each provide method wraps a service and the given database in a query or use
 * case, then passes IO and main-thread schedulers and the navigator. The calling component
 * supplies the database and the navigator.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.module

import app.cydenex.IssueListUseCase
import app.cydenex.RecommendationTracker
import app.data.api.model.Issue
import app.issue.list.CompactListQuery
import app.issue.list.IssueListApi
import app.issue.list.PublicationIssuesQuery
import app.issue.subscription.BaseIssueListPresenter
import app.issue.subscription.CompactIssueListPresenter
import app.issue.subscription.PublicationIssueListPresenter
import app.issue.subscription.RecommendationsIssueListPresenter
import app.library.issues.LibraryIssueRepository
import app.navigation.Navigator
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PresenterActivity
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.ten.carcraftmag.R
import core.app.base.common.presentation.issue.list.CampaignIssueListPresenter
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** The issue list presenters of a list screen, on the newsstand's list and category queries. */
class IssueListModule(private val activity: PresenterActivity) {

    /**
     * Lazy, so the service is built from the activity's string resource only when a presenter that
     * needs it is first requested. The list, campaign, publication and recommendations presenters
     * all share this one instance.
     */
    private val api by lazy { RetrofitAdapter.create(activity, R.string.newsstand_api_url, IssueListApi::class.java) }

    /**
     * Used only by the category presenter, through IssueListUseCase.
     */
    private val newsstands by lazy { RetrofitAdapter.create(activity, R.string.newsstand_api_url, NewsstandsApiRepository::class.java) }

    fun provideCompactIssueListPresenter(database: LibraryIssueRepository, navigator: Navigator) =
        CompactIssueListPresenter(activity, CompactListQuery(api, database), Schedulers.io(), AndroidSchedulers.mainThread(), navigator)

    /**
     * Category results come back as plain Issue lists, so this anonymous presenter overrides
     * mapResponse to convert them with NewsstandsConverter before they are shown.
     */
    fun provideCategoryIssueListPresenter(database: LibraryIssueRepository, navigator: Navigator): BaseIssueListPresenter<List<Issue>> =
        object : BaseIssueListPresenter<List<Issue>>(activity, IssueListUseCase(newsstands, database), Schedulers.io(),
            AndroidSchedulers.mainThread(), navigator) {
            override fun mapResponse(issues: List<Issue>) = NewsstandsConverter.transformIssueList(issues)
        }

    fun provideCampaignIssueListPresenter(database: LibraryIssueRepository, navigator: Navigator) =
        CampaignIssueListPresenter(activity, CompactListQuery(api, database), Schedulers.io(), AndroidSchedulers.mainThread(), navigator)

    fun providePublicationIssueListPresenter(database: LibraryIssueRepository, navigator: Navigator) =
        PublicationIssueListPresenter(activity, PublicationIssuesQuery(api, database), Schedulers.io(), AndroidSchedulers.mainThread(), navigator)

    /**
     * This constructor takes the main-thread scheduler before the IO scheduler, the reverse of the
     * order the other presenters use, so keep that order when editing. The reader coroutine
     * dispatchers come from the global application component, not from a parameter.
     */
    fun provideRecommendationsIssueListPresenter(recommendations: RecommendationTracker, database: LibraryIssueRepository,
                                                 navigator: Navigator) =
        RecommendationsIssueListPresenter(recommendations, activity, PublicationIssuesQuery(api, database),
            AndroidSchedulers.mainThread(), Schedulers.io(), navigator,
            ApplicationComponentSingleton.getApplicationComponent().readerCoroutinesDispatchers())
}

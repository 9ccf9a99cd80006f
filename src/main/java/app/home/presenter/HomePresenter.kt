/*
 * Routes home-screen actions either straight to the navigator or through a background request for
 * a featured article. Deep links and issue details go to the navigator at once. Opening a featured
 * article shows a blocking progress indicator first. The interactor call then runs on the
 * subscribe scheduler and reports back on the observe scheduler. Whether it succeeds or fails, the
 * indicator is hidden, and the subscription is handed to the base class through addSubscription.
 */
package app.home.presenter

import app.navigation.Navigator
import app.cydenex.IssueManager
import app.cydenex.SessionRegistrar
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import issue.model.IssueView
import com.calnovo.baseapplication.common.presentation.home.view.activity.BlockingProgressView
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeView
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import cydenex.issues.DefaultSubscriber
import rx.Scheduler

class HomePresenter(
    private val contractView: BlockingProgressView,
    private val homeInteractor: SessionRegistrar,
    private val calnovoSdkInteractor: IssueManager,
    observeOnScheduler: Scheduler,
    subscribeOnScheduler: Scheduler,
    private val navigator: Navigator
) : BasePresenter(observeOnScheduler, subscribeOnScheduler), HomeView {

    override fun openDeepLink(deepLinkUrl: String) {
        navigator.navigateToDeepLinkActivity(deepLinkUrl)
    }

    override fun openIssueDetail(featuredArticleInformation: FeaturedArticleInformation, sourceScreen: String) {
        // Copies the five fields the issue detail screen needs from the featured article into an
        // IssueView.
        val issue = IssueView(
            featuredArticleInformation.issueId,
            featuredArticleInformation.publicationId,
            featuredArticleInformation.issueName,
            featuredArticleInformation.coverImage,
            featuredArticleInformation.publicationName
        )
        navigator.navigateToIssueDetail(
            null,
            issue,
            sourceScreen
        )
    }

    override fun openFeaturedArticle(issueId: Int, articleId: Int) {
        // The progress is shown before subscribing. Both onNext and onError hide it again, so a
        // success or a failure unblocks the screen.
        contractView.showBlockingProgress()
        val subscription = calnovoSdkInteractor.openFeaturedArticle(
            issueId,
            articleId
        )
            .observeOn(observeOnScheduler)
            .subscribeOn(subscribeOnScheduler)
            .subscribe(object : DefaultSubscriber<Boolean>() {

                override fun onError(e: Throwable) {
                    contractView.hideBlockingProgress()
                    contractView.showUnexpectedError()
                }

                // The Boolean result is ignored. Any emitted value, true, false or null, only
                // hides the progress.
                override fun onNext(t: Boolean?) {
                    contractView.hideBlockingProgress()
                }
            })

        // Passed to the base class so that it holds this request's subscription along with the
        // presenter's others.
        addSubscription(subscription)
    }

    override fun registerSessionStart() {
        homeInteractor.registerSessionStart()
    }
}

/*
 * Drives the table of contents screen through TocView. Each request shows a loading state and
 * subscribes on the injected background scheduler. It observes on the other scheduler and hides
 * the loading state on both success and error. Each subscription goes to BasePresenter, so
 * unSubscribeRX cancels whatever is still running. Analytics events are keyed by string resources
 * read from the injected Resources.
 */
package com.calnovo.baseapplication.common.presentation.issue.view

import android.content.res.Resources
import app.cydenex.IssueManager
import app.model.IssueTocInfo
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import com.cydenex.base.common.domain.repository.api.ApiSearchMiddlewareRepository
import com.ten.carcraftmag.R
import core.app.analytics.client.tracking.Analytics
import cydenex.issues.DefaultSubscriber
import rx.Scheduler

/**
 * Loads an issue's stories from the search middleware and opens the reader at a story.
 */
class TocPresenter(
    private val view: TocView,
    private val searchRepository: ApiSearchMiddlewareRepository,
    private val issueManager: IssueManager,
    private val resources: Resources,
    observeOnScheduler: Scheduler,
    subscribeOnScheduler: Scheduler
) : BasePresenter(observeOnScheduler, subscribeOnScheduler) {

    /**
     * The full-screen loading shows first. Each path of the subscriber below hides it again before
     * showing either the list or an error.
     */
    fun getIssueTocInformationList(issueId: Int) {
        view.showLoading()
        addSubscription(searchRepository.getIssueTocInformationList(issueId)
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe(object : DefaultSubscriber<IssueTocInfo>() {
                // A null payload is shown as an empty IssueTocInfo, so the view always receives a
                // non-null list.
                override fun onNext(t: IssueTocInfo?) {
                    view.hideLoading()
                    view.showTocList(t ?: IssueTocInfo())
                }

                // ErrorClassifier decides the message: network failures get onNetworkError, and
                // anything else gets onUnexpectedError.
                override fun onError(e: Throwable) {
                    view.hideLoading()
                    if (ErrorClassifier.isNetworkError(e)) view.onNetworkError() else view.onUnexpectedError()
                }
            }))
    }

    /**
     * The click is tracked before the story opens, so the event is recorded even if opening fails.
     */
    fun openStory(publicationId: Int, issueId: Int, storyId: Int, listName: String, position: Int, sourceScreen: String) {
        Analytics.trackEvent(resources.getString(R.string.an_click_toc_story), mapOf(
            resources.getString(R.string.an_param_publication_id) to publicationId.toString(),
            resources.getString(R.string.an_param_issue_id) to issueId.toString(),
            resources.getString(R.string.an_param_clicked_list_name) to listName,
            resources.getString(R.string.an_param_clicked_card_position) to position.toString(),
            resources.getString(R.string.an_param_source_screen) to sourceScreen))
        // This uses the progress loading, not the list loading, so the already shown list stays in
        // place while the story opens.
        view.showProgressLoading()
        addSubscription(issueManager.openStoryById(issueId, storyId)
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe(object : DefaultSubscriber<Boolean>() {
                // The Boolean result is not inspected. Any emitted value only ends the progress
                // loading.
                override fun onNext(t: Boolean?) {
                    view.hideProgressLoading()
                }

                // Unlike the list load, every failure here, network ones included, is reported as
                // unexpected.
                override fun onError(e: Throwable) {
                    view.hideProgressLoading()
                    view.onUnexpectedError()
                }
            }))
    }

    /**
     * Records the stories list screen with both ids as string parameters.
     */
    fun trackScreen(issueId: Int, publicationId: Int) {
        Analytics.trackScreen(resources.getString(R.string.an_shop), resources.getString(R.string.an_screen_issue_stories_list), mapOf(
            resources.getString(R.string.an_param_issue_id) to issueId.toString(),
            resources.getString(R.string.an_param_publication_id) to publicationId.toString()))
    }
}

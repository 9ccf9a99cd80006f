/*
 * Supplies the recommendations presenter to its base activity and reports clicks on issue cards.
 * On a click, trackClick turns the issue's ids and the card position into strings and passes them
 * to trackClickIssueProfileCard. That method builds a parameter map whose keys come from string
 * resources, sends it as an analytics event, and then hands the recommendation id and the numeric
 * publication id to the presenter.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import com.ten.carcraftmag.R
import javax.inject.Inject
import core.app.analytics.client.tracking.Analytics
import core.app.base.common.presentation.common.view.AnalyticsTracker
import issue.model.IssueView
import app.issue.subscription.RecommendationsIssueListPresenter

class RecommendedIssuesListActivity : PresenterActivity(), AnalyticsTracker {

    @Inject lateinit var recommendationsPresenter: RecommendationsIssueListPresenter

    override fun initializeInjector() {
        super.initializeInjector()
        // Runs after the base setup so that recommendationsPresenter is filled in; reading
        // presenter before this point throws UninitializedPropertyAccessException, because the
        // field is lateinit.
        component.inject(this)
    }

    override val presenter get() = recommendationsPresenter

    /**
     * The click label is the presenter's scenario id constant, not a per-screen value.
     */
    override val clickLabel get() = RecommendationsIssueListPresenter.SCENARIO_ID

    private fun trackClickIssueProfileCard(
        publicationId: String,
        issueId: String,
        cardPosition: String,
        listName: String,
        sourceScreen: String,
        recommendationId: String?
    ) {

        val params = hashMapOf<String, String>()
        params[getString(R.string.an_param_publication_id)] = publicationId
        params[getString(R.string.an_param_issue_id)] = issueId
        params[getString(R.string.an_param_clicked_card_position)] = cardPosition
        params[getString(R.string.an_param_clicked_list_name)] = listName
        params[getString(R.string.an_param_source_screen)] = sourceScreen

        Analytics.event(getString(R.string.an_click_issue_profile_card), params)

        // Parses the string back to a number, so it must hold a decimal Int; otherwise toInt
        // throws NumberFormatException after the analytics event has already gone out.
        recommendationsPresenter.recClickEvent(
            recommendationId,
            publicationId.toInt(),
            null
        )
    }

    override fun trackScreen(vararg params: String?) {
        // The parameters are collected but no screen event is sent for this list
        val map = hashMapOf<String, String>()
        map[getString(R.string.an_param_publication_id)] = presenter.publicationListIdentifier
    }

    override fun trackClick(
        issueView: IssueView,
        issueListIdentifier: String,
        position: Int,
        recommendationId: String?
    ) {
        trackClickIssueProfileCard(
            publicationId = issueView.publicationId.toString(),
            issueId = issueView.id.toString(),
            cardPosition = position.toString(),
            listName = "",
            sourceScreen = "",
            recommendationId = recommendationId
        )
    }

}

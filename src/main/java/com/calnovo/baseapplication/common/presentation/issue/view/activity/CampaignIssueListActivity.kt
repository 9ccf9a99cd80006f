/*
 * Specializes the issue list for a campaign page. It injects a CampaignIssueListPresenter, exposes
 * it as the presenter the parent uses and gives it the campaign code from the intent. It also
 * reports card clicks and screen views to Analytics. List title, list type and campaign code all
 * come from intent extras, and a missing extra is sent as an empty string.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import core.app.base.common.presentation.common.view.AnalyticsTracker
import core.app.base.common.presentation.issue.list.CampaignIssueListPresenter
import core.app.analytics.client.tracking.Analytics
import com.ten.carcraftmag.R
import issue.model.IssueView
import javax.inject.Inject

class CampaignIssueListActivity : IssueListActivity(), AnalyticsTracker {

    @Inject
    lateinit var campaignIssueListPresenter: CampaignIssueListPresenter

    /**
     * Calls the parent first, then uses component to inject this class's own fields, including
     * campaignIssueListPresenter, which the presenter override returns.
     */
    override fun initializeInjector() {
        super.initializeInjector()
        component.inject(this)
    }

    /**
     * Sets campaignCode after the parent's initialization. presenter here resolves to the injected
     * campaign presenter, so injection must already have run.
     */
    override fun initializePresenter() {
        super.initializePresenter()
        presenter.campaignCode = intent.getStringExtra("EXTRA_CAMPAIGN_CODE")
    }

    override fun trackClick(
        issueView: IssueView,
        issueListIdentifier: String,
        itemPosition: Int,
        screenName: String?
    ) {
        // Builds one flat string map per click, turning numbers into strings: an item position of
        // 3 is sent as "3", and the issue and publication ids are converted the same way.
        val params: HashMap<String, String> = HashMap()
        params[getString(R.string.an_param_clicked_list_name)] = intent.getStringExtra(
            "EXTRA_LIST_TITLE") ?: ""
        params[getString(R.string.an_param_clicked_card_type)] = intent.getStringExtra(
            "EXTRA_LIST_TYPE") ?: ""
        params[getString(R.string.an_param_banner_campaign_id)] = intent.getStringExtra(
            "EXTRA_CAMPAIGN_CODE") ?: ""
        params[getString(R.string.an_param_clicked_card_position)] = itemPosition.toString()
        params[getString(com.calnovo.sdk.R.string.an_param_list_id)] = issueListIdentifier
        params[getString(R.string.an_param_issue_id)] = issueView.id.toString()
        params[getString(R.string.an_param_publication_id)] = issueView.publicationId.toString()
        params[getString(R.string.an_param_publication_name)] = issueView.publicationName ?: ""

        Analytics
            .trackEvent(getString(R.string.an_click_campaign_page_card), params)
    }

    /**
     * Ignores params and sends only the list title and campaign code with the show-campaign-page
     * action.
     */
    override fun trackScreen(vararg params: String) {
        val trackerParams = HashMap<String, String>()
        trackerParams[getString(R.string.an_param_clicked_list_name)] = intent.getStringExtra(
            "EXTRA_LIST_TITLE") ?: ""
        trackerParams[getString(R.string.an_param_banner_campaign_id)] = intent.getStringExtra(
            "EXTRA_CAMPAIGN_CODE") ?: ""
        Analytics
            .trackAction(getString(R.string.an_action_show_campaign_page), trackerParams)
    }

    /**
     * Replaces the parent's presenter with the injected one, so parent code that calls presenter
     * drives the campaign presenter. Reading it before injection throws, because the field is
     * lateinit.
     */
    override val presenter: CampaignIssueListPresenter get() = campaignIssueListPresenter
}

/*
 * Hosts an issue list backed by an injected CompactIssueListPresenter and reports its analytics.
 * Intent extras steer it: EXTRA_SORT_BY sets the presenter's sort only when present, and
 * EXTRA_LIST_TYPE, EXTRA_LIST_TITLE and EXTRA_LIST_VIEW_TYPE_ID shape the tracking. Card clicks
 * become a single storefront-card action carrying publication, issue, list and position tags, and
 * screen views become shop states for issue or publication lists.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import core.app.analytics.client.tracking.Analytics
import core.app.base.common.presentation.common.view.AnalyticsTracker
import app.issue.subscription.CompactIssueListPresenter
import com.ten.carcraftmag.R
import issue.model.IssueView
import java.util.HashMap
import javax.inject.Inject

open class IssueListActivity : PresenterActivity(), AnalyticsTracker {

    @Inject
    lateinit var issueListPresenter: CompactIssueListPresenter

    /**
     * Reading this before injection fills the lateinit field throws
     * UninitializedPropertyAccessException.
     */
    override val presenter: CompactIssueListPresenter
        get() = issueListPresenter


    override fun initializeInjector() {
        super.initializeInjector()
        // Fills issueListPresenter from the base activity's component.
        component.inject(this)
    }

    override fun initializePresenter() {
        super.initializePresenter()
        // Without the extra, setSortBy is never called.
        if (intent.hasExtra("EXTRA_SORT_BY")) {
            presenter.setSortBy(intent.getStringExtra("EXTRA_SORT_BY"))
        }
    }

    override fun trackClick(issueView: IssueView,
                            issueListIdentifier: String,
                            position: Int,
                            sourceLabel: String?) {
        val publicationId = issueView.publicationId.toString()
        val issueId = issueView.id.toString()
        // Missing extras become empty strings, so every tag sent with the click has a value.
        val listType = intent.getStringExtra("EXTRA_LIST_TYPE") ?: ""
        val listName = intent.getStringExtra("EXTRA_LIST_TITLE") ?: ""
        // Any nonzero view type, such as 1 or 2, labels the source as a publication list; only 0
        // or a missing extra gives an issue list. Unlike trackScreen, type 1 is still tracked
        // here.
        val sourceScreen = if (intent.getIntExtra("EXTRA_LIST_VIEW_TYPE_ID", 0) != 0) {
            getString(R.string.an_publication_list)
        } else {
            getString(R.string.an_issue_list)
        }
        // Position is sent as text, so 3 becomes "3"; the list type fills the card-type tag.
        trackClickStorefrontCard(
                issueListIdentifier,
                publicationId,
                issueId,
                position.toString(),
                listType,
                listName,
                sourceScreen
        )
    }

    override fun trackScreen(vararg params: String) {
        val tagMap: MutableMap<String, String> = HashMap()
        // The list id comes from the presenter, not the intent, and its key is an SDK string
        // resource.
        tagMap[getString(com.calnovo.sdk.R.string.an_param_list_id)] = presenter.getPublicationListIdentifier()

        // Only issue lists (0) and publication lists (2) are tracked as screens
        when (intent.getIntExtra("EXTRA_LIST_VIEW_TYPE_ID", 0)) {
            0 -> Analytics.trackState(
                    getString(R.string.an_shop),
                    getString(R.string.an_issue_list),
                    tagMap
            )
            2 -> Analytics.trackState(
                    getString(R.string.an_shop),
                    getString(R.string.an_publication_list),
                    tagMap
            )
            else -> {
            }
        }
    }

    private fun trackClickStorefrontCard(
            listId: String,
            publicationId: String,
            issueId: String,
            cardPosition: String,
            cardType: String,
            listName: String,
            sourceScreen: String
    ) {

        // Seven tags, each keyed by a string resource, accompany the one click action.
        val tagMap: MutableMap<String, String> = HashMap()

        tagMap[getString(R.string.an_param_publication_id)] = publicationId
        tagMap[getString(com.calnovo.sdk.R.string.an_param_list_id)] = listId
        tagMap[getString(R.string.an_param_issue_id)] = issueId
        tagMap[getString(R.string.an_param_clicked_card_position)] = cardPosition
        tagMap[getString(R.string.an_param_clicked_list_name)] = listName
        tagMap[getString(R.string.an_param_clicked_card_type)] = cardType
        tagMap[getString(R.string.an_param_source_screen)] = sourceScreen

        Analytics.trackAction(
                getString(R.string.an_click_storefront_card),
                tagMap
        )
    }

}

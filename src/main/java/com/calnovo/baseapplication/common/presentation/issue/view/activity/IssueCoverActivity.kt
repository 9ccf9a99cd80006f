/*
 * Shows the cover image of the issue carried in the launching intent, under a toolbar titled with
 * its publication name. onCreate sets the layout and toolbar first, then loads the cover, because
 * loading looks up a view from that layout.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.os.Bundle
import android.widget.ImageView
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import app.ResourceIds
import issue.model.IssueDetailView
import image.loading.loadRemoteSource

class IssueCoverActivity : BaseActivity() {

    /**
     * Read once on first use; the !! throws if the intent lacks the COVER_EXTRA_ISSUE_DETAIL
     * extra, so every launch must supply it.
     */
    private val issueDetailView: IssueDetailView by lazy {
        intent?.extras?.getParcelable<IssueDetailView>("COVER_EXTRA_ISSUE_DETAIL")!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setData, which looks up views in the layout set here.
        getViews()
        setData()
    }

    private fun getViews() {
        setContentView(R.layout.activity_issue_cover)
        setToolbar()
    }

    private fun setData() {
        val issueCoverView = findViewById<ImageView>(ResourceIds.cover_imageview)
        // If the layout has no cover view, loading is skipped without error.
        issueCoverView?.let {
            it.loadRemoteSource(issueDetailView.coverImage, useBackgroundMode = false)
        }
    }

    private fun setToolbar() {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)
                .initialize(this)
                .setHomeIconVisibility(true)
                .setTitleVisibility(true)
                .setTitle(issueDetailView.publicationName)
    }
}

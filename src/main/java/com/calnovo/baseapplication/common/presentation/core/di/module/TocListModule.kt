/*
 * Supplies the table of contents presenter for one activity. The activity doubles as the
 * presenter's view and as the source of its Context and Resources.
 */
package com.calnovo.baseapplication.common.presentation.core.di.module

import app.cydenex.IssueManager
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import com.calnovo.baseapplication.common.presentation.issue.view.TocPresenter
import com.calnovo.baseapplication.common.presentation.issue.view.activity.TocListActivity
import com.cydenex.base.common.domain.repository.api.ApiSearchMiddlewareRepository
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TocListModule(private val activity: TocListActivity) {

    /**
     * The search repository is a Retrofit client aimed at the search_api_url string resource. Work
     * subscribes on the io scheduler and delivers results on the Android main thread.
     */
    fun provideTocPresenter(issueManager: IssueManager) = TocPresenter(activity,
        RetrofitAdapter.create(activity, R.string.search_api_url, ApiSearchMiddlewareRepository::class.java),
        issueManager, activity.resources, AndroidSchedulers.mainThread(), Schedulers.io())
}

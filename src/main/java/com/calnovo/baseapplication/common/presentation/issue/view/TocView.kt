package com.calnovo.baseapplication.common.presentation.issue.view

import app.model.IssueTocInfo

/** The table of contents screen: the stories, loading and errors. */
interface TocView {

    fun showTocList(issueTocInformationList: IssueTocInfo)

    fun showLoading()

    fun hideLoading()

    fun showProgressLoading()

    fun hideProgressLoading()

    fun onNetworkError()

    fun onUnexpectedError()
}

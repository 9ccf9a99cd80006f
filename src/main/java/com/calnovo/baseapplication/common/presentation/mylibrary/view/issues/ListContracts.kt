package com.calnovo.baseapplication.common.presentation.mylibrary.view.issues

/** Refreshes a library list: all issues, or one title's. */
interface ListPresenter {
    fun refreshList()
    fun setTitlePublicationId(titlePublicationId: Int)
}

interface ListView {
    fun loadPublicationByTitleIssues(pubId: Int)
    fun reloadIssues()
}

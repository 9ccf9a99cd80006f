package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.app.Activity
import android.view.View
import android.view.ViewStub
import com.ten.carcraftmag.R

/** Inflates the error view of stub; its retry button hides it and runs retry. */
fun Activity.showNetworkErrorView(stub: ViewStub, retry: View.OnClickListener) {
    val errorView = stub.inflate()
    errorView.findViewById<View>(R.id.error_retry_button).setOnClickListener {
        errorView.visibility = View.GONE
        retry.onClick(it)
    }
}

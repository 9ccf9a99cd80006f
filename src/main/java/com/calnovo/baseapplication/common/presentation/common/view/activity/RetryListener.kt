package com.calnovo.baseapplication.common.presentation.common.view.activity

import android.view.View

/**
 * The web page's retry action: loads the page's URL again.
 */
class RetryListener(private val client: ActivityWebViewClient) : View.OnClickListener {

    override fun onClick(view: View?) {
        client.activity.loadData(client.activity.url)
    }
}

/*
 * Reports the WebView's page-load events back to WebViewActivity, which owns the status and
 * progress dialog this client updates through its internal members. Main-frame errors also show an
 * indefinite network-error snackbar whose retry action is built from this client. Links starting
 * with mailto: go to the activity's email chooser instead of loading.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ResourceIds
import app.ui.helpers.getSnackBar
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R

/**
 * Drives the activity's status and its progress dialog: a started page sets LOADING, a finished
 * page sets LOADED, and an error loading the page itself sets ERROR.
 */
class ActivityWebViewClient(internal val activity: WebViewActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // Only a LOADING page becomes LOADED, so a finish that follows an error keeps ERROR and
        // leaves visibility alone; the dialog is hidden in every case.
        if (activity.status == WebViewConstants.STATUS_LOADING) {
            activity.status = WebViewConstants.STATUS_LOADED
            activity.findViewById<WebView>(ResourceIds.webview).visibility = View.VISIBLE
        }
        activity.hideLoading()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.status = WebViewConstants.STATUS_LOADING
        activity.showLoading()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Failures of subresources such as images or scripts are ignored; only the page itself
        // switches the status to ERROR.
        if (!request.isForMainFrame) return
        activity.status = WebViewConstants.STATUS_ERROR
        activity.hideLoading()
        activity.getSnackBar(
                activity.getString(R.string.network_error),
                Snackbar.LENGTH_INDEFINITE,
                activity.resources.getInteger(R.integer.snackbar_max_lines))?.setAction(
                activity.getString(R.string.retry),
                RetryListener(this)
        )?.show()
        // WebResourceError.getDescription needs API 23, hence the version check around the log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e(WebViewConstants.TAG, "Unexpected error loading webview: ${error.description}")
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith(WebViewConstants.MAILTO)) {
            with(url.substring(WebViewConstants.MAILTO.length)) {
                activity.sendEmail(this)
                return true
            }
        }
        return false
    }

    /**
     * Same mailto handling as the String overload, for the request-based callback added in API 24.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return request.url.toString().let { url ->
            if (url.startsWith(WebViewConstants.MAILTO)) {
                url.substring(WebViewConstants.MAILTO.length).let { email ->
                    activity.sendEmail(email)
                    true
                }
            } else false
        }
    }
}

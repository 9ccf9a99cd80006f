/*
 * Shows one URL in a WebView under a toolbar, with a progress dialog while pages load. onCreate
 * inflates the layout, installs ActivityWebViewClient and a console-forwarding chrome client, then
 * reads URL, title, tracking name and status from the intent or saved state. The client writes
 * status and calls showLoading, hideLoading and sendEmail back on this instance, and the saved
 * status decides on recreation whether to reload or restore history.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import core.app.analytics.client.tracking.Analytics
import app.ResourceIds
import core.app.base.common.presentation.common.view.AnalyticsTracker
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.EXTRA_SCREEN_TRACK_NAME
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.EXTRA_STATUS
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.EXTRA_TITLE
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.EXTRA_URL
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.STATUS_BEGIN
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.STATUS_ERROR
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.STATUS_LOADED
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewConstants.STATUS_LOADING
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog

open class WebViewActivity : BaseActivity(), AnalyticsTracker {

    private val progressDialog by lazy { ProgressDialog(this) }

    protected var screenTrackerName: String? = null
    internal var url = ""
    /**
     * One of the WebViewConstants STATUS_ values; starts at BEGIN and is moved by
     * ActivityWebViewClient.
     */
    internal var status: Int = STATUS_BEGIN
    private var toolbarTitle = ""

    private fun checkRestoringState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            status = STATUS_BEGIN
            // A first launch requires EXTRA_URL in the intent; the !! throws if it is absent.
            url = intent.extras?.getString(EXTRA_URL)!!
            screenTrackerName = intent.extras?.getString(EXTRA_SCREEN_TRACK_NAME)
            if (intent.extras?.containsKey(EXTRA_TITLE) == true) {
                toolbarTitle = intent.extras?.getString(EXTRA_TITLE) ?: ""
            }
        } else {
            with(savedInstanceState) {
                // Reads back what onSaveInstanceState wrote; EXTRA_URL is always saved there, so
                // the !! holds for bundles this class produced.
                status = getInt(EXTRA_STATUS)
                toolbarTitle = getString(EXTRA_TITLE) ?: ""
                url = getString(EXTRA_URL)!!
                screenTrackerName = getString(EXTRA_SCREEN_TRACK_NAME)
            }
        }
        // Only a page that finished loading is restored from the WebView's saved state with its
        // history; BEGIN, LOADING and ERROR all reload the URL, so an interrupted or failed load
        // is retried after recreation.
        when (status) {
            STATUS_BEGIN -> loadData(url)
            STATUS_LOADING -> loadData(url)
            STATUS_LOADED -> findViewById<WebView>(ResourceIds.webview).restoreState(savedInstanceState)
            STATUS_ERROR -> loadData(url)
        }
        // Applied again here because setViews ran before the title was read.
        findViewById<CalnovoToolbar>(ResourceIds.toolbar).setTitle(toolbarTitle)
    }

    private fun getChromeClient(): WebChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.let { handleJavascriptConsoleMessage(it) }
            return super.onConsoleMessage(consoleMessage)
        }
    }

    private fun getWebViewClient(): WebViewClient = ActivityWebViewClient(this)

    /**
     * Back steps through the WebView history first. With no earlier page, back leaves the
     * activity as the base class does.
     */
    private fun handleKeyCodeBackAction() {
        // Falling back to onBackPressed keeps BaseActivity's deep-link redirect to the home
        // screen.
        if (findViewById<WebView>(ResourceIds.webview).canGoBack()) findViewById<WebView>(ResourceIds.webview).goBack() else onBackPressed()
    }

    internal fun hideLoading() {
        // Dismissing only a showing dialog lets the client and onDestroy call this without
        // tracking whether it is up.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings() {
        // JavaScript and file access are on, but file URLs cannot read other files or cross-origin
        // content; LOAD_NO_CACHE makes each load go to the network.
        findViewById<WebView>(ResourceIds.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(ResourceIds.webview).settings.allowFileAccess = true
        findViewById<WebView>(ResourceIds.webview).settings.setAppCacheEnabled(true)
        findViewById<WebView>(ResourceIds.webview).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(ResourceIds.webview).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(ResourceIds.webview).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(ResourceIds.webview).webViewClient = getWebViewClient()
        findViewById<WebView>(ResourceIds.webview).webChromeClient = getChromeClient()
    }

    internal fun loadData(url: String) {
        findViewById<WebView>(ResourceIds.webview).loadUrl(url)
    }

    internal fun sendEmail(address: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // Rebuilds the mailto: URI that ActivityWebViewClient stripped, so ACTION_SENDTO
            // matches apps that handle mailto.
            data = Uri.parse("${WebViewConstants.MAILTO}$address")
        }
        try {
            // A missing handler is logged rather than ending the activity.
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
        } catch (e: ActivityNotFoundException) {
            Log.e(WebViewConstants.TAG, "There are no email clients installed", e)
        }
    }

    private fun setViews() {
        setContentView(R.layout.activity_web_view)
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)
                .initialize(this)
                .setHomeIconVisibility(true)
                .setTitleVisibility(true)
                .setTitle(toolbarTitle)
    }

    internal fun showLoading() {
        // No dialog is shown once the activity is finishing, so a late page start opens nothing.
        if (!isFinishing) {
            progressDialog.show()
        }
    }

    /**
     * Overridable hook receiving each non-null console message from the chrome client.
     */
    internal open fun handleJavascriptConsoleMessage(consoleMessage: ConsoleMessage) {
        val msg = "Level: ${consoleMessage.messageLevel()} - Message: ${consoleMessage.message()}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setViews()
        initWebViewSettings()
        // Order matters: the layout and WebView clients must exist before a URL or saved state is
        // loaded, or the first page's status and dialog updates would be missed.
        checkRestoringState(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        handleKeyCodeBackAction()
                        true
                    }
                    else -> super.onKeyDown(keyCode, event)
                }
            } else {
                super.onKeyDown(keyCode, event)
            }

    override fun onResume() {
        super.onResume()
        trackScreen()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState) {
            putString(EXTRA_URL, url)
            putString(EXTRA_TITLE, toolbarTitle)
            putInt(EXTRA_STATUS, status)
            putString(EXTRA_SCREEN_TRACK_NAME, screenTrackerName)
        }
        // The WebView's history goes into the same bundle; it is read back only when the saved
        // status is LOADED.
        findViewById<WebView>(ResourceIds.webview).saveState(outState)
    }

    override fun trackScreen(vararg params: String) {
        // Nothing is tracked without a screen name; the name is sent under the an_more string
        // resource.
        screenTrackerName?.let {
            Analytics.track(getString(R.string.an_more), it)
        }
    }
}

package com.calnovo.sdk.presentation.reader.view.custom

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat

/**
 * The story reader's web view: a story's HTML at the reader's text size on its theme's background.
 * A link in the story opens outside the reader.
 */
class ReaderWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseWebView(context, attrs) {

    interface ReaderWebViewListener {
        fun onStoryLoaded()
        fun onHyperlinkClicked(url: String)
        fun onScrolled()
        fun onClicked()
    }

    private var listener: ReaderWebViewListener? = null
    private var theme = ReaderTheme.LIGHT

    init {
        // The stories are files of the stored issue (file:// urls).
        settings.allowFileAccess = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                applyTextColour()
                listener?.onStoryLoaded()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                listener?.onHyperlinkClicked(request.url.toString())
                context.startActivity(Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            }
        }
    }

    fun setReaderWebViewListener(listener: ReaderWebViewListener) {
        this.listener = listener
    }

    fun loadStory(url: String, theme: ReaderTheme, fontSize: ReaderFontSize) {
        changeFontSize(fontSize)
        changeViewMode(theme)
        loadUrl(url)
    }

    fun changeFontSize(fontSize: ReaderFontSize) {
        settings.textZoom = fontSize.textZoom
    }

    fun changeViewMode(theme: ReaderTheme) {
        this.theme = theme
        setBackgroundColor(ContextCompat.getColor(context, theme.backgroundColor))
        applyTextColour()
    }

    /** The story's text stays readable: light on the grey and dark backgrounds, black on the others. */
    private fun applyTextColour() = evaluateJavascript("document.body.style.color='" +
        (if (theme == ReaderTheme.GREY || theme == ReaderTheme.DARK) "#EEEEEE" else "#000000") + "'", null)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrolled()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) listener?.onClicked()
        return super.onTouchEvent(event)
    }
}

/*
 * Inflates the conversion box layout into this LinearLayout, fills its text from a featured story
 * and forwards its two buttons to one listener. The box starts hidden, and show and hide toggle
 * it; hide also reports the closing.
 */
package com.calnovo.sdk.presentation.common.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calnovo.sdk.R
import com.calnovo.sdk.presentation.reader.model.StoryFeaturedViewItem

/**
 * The box under a featured article that leads its reader to the article's issue.
 */
class ConversionBoxView(context: Context) : LinearLayout(context) {

    interface OnConversionBoxListener {
        fun onCloseClicked()
        fun onNavigateClicked()
        fun onConversionBoxClosed()
    }

    private var listener: OnConversionBoxListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.zsdk_conversion_box, this, true)
        // Clicks made before setOnConversionBoxListener are dropped. The close button does not
        // hide the box itself; the listener decides, for example by calling hide.
        findViewById<View>(R.id.conversion_box_close).setOnClickListener { listener?.onCloseClicked() }
        findViewById<View>(R.id.conversion_box_navigate).setOnClickListener { listener?.onNavigateClicked() }
        visibility = View.GONE
    }

    fun setData(story: StoryFeaturedViewItem) {
        findViewById<TextView>(R.id.conversion_box_text).text =
            context.getString(R.string.zsdk_conversion_box_text, story.articleName, story.publicationName)
    }

    fun setOnConversionBoxListener(listener: OnConversionBoxListener) {
        this.listener = listener
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
        // Fires on every call, even when the box was already gone.
        listener?.onConversionBoxClosed()
    }
}

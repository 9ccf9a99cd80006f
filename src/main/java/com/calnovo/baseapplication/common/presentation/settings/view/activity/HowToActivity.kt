/*
 * Builds the guide at run time by pairing the how_to_art typed array with the how_to_pages strings
 * by index: page 0 gets drawable 0, and each page adds its image, then its text, to the layout.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R

/**
 * The "how to navigate" guide: its pages, each a picture and its text, one under the other.
 */
class HowToActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to)
        val pages = findViewById<LinearLayout>(R.id.how_to_pages)
        val art = resources.obtainTypedArray(R.array.how_to_art)
        resources.getStringArray(R.array.how_to_pages).forEachIndexed { page, text ->
            pages.addView(ImageView(this).apply { setImageDrawable(art.getDrawable(page)) })
            pages.addView(TextView(this).apply { this.text = text })
        }
        // Recycled only after the loop, since every getDrawable call above reads from it.
        art.recycle()
    }
}

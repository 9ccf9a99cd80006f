/*
 * A support-library Toolbar that inflates its own layout with a title text, an image, a search
 * view and a back button, and offers chainable setters for them. Call initialize with the hosting
 * activity before the ActionBar-based setters: until then actionBar is null, so
 * setHomeIconVisibility and setIcon do nothing. The title and the image share one slot. Setting
 * either one shows it and hides the other with setInvisible, while setSearchMode swaps both for
 * the search view using setGone.
 */
package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.calnovo.baseapplication.common.presentation.core.extensions.setInvisible
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import com.ten.carcraftmag.R

class CalnovoToolbar : Toolbar {

    /**
     * Set only by initialize. Every use is a null-safe call, so earlier calls are no-ops.
     */
    private var actionBar: ActionBar? = null

    constructor(context: Context) : super(context) {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeView(context)
    }

    private fun initializeView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflates with this toolbar as the parent, so the layout's views become its children and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.calnovo_toolbar, this)
    }

    fun initialize(activity: AppCompatActivity): CalnovoToolbar {
        // Registers this view as the activity's action bar first, so the supportActionBar read on
        // the next line refers to this toolbar.
        activity.setSupportActionBar(this)
        actionBar = activity.supportActionBar
        // Starts with no up arrow, title or image shown. The navigation click is forwarded to the
        // activity's back handling.
        setHomeIconVisibility(false)
        setTitleVisibility(false)
        setImageVisibility(false)
        setNavigationOnClickListener { activity.onBackPressed() }
        return this
    }

    fun setHomeIconVisibility(visible: Boolean): CalnovoToolbar {
        actionBar?.setDisplayHomeAsUpEnabled(visible)
        actionBar?.setDisplayShowHomeEnabled(visible)
        return this
    }

    fun setIcon(resId: Int): CalnovoToolbar {
        actionBar?.setHomeAsUpIndicator(resId)
        return this
    }

    /**
     * Writes into the custom title view from the inflated layout and then shows it in place of the
     * image.
     */
    fun setTitle(title: String): CalnovoToolbar {
        val titleView = findViewById<TextView>(R.id.toolbar_title)
        titleView?.text = title

        setTitleVisibility(true)
        setImageVisibility(false)

        return this
    }

    fun setTitleVisibility(visibility: Boolean): CalnovoToolbar {
        if (visibility) {
            with(findViewById<TextView?>(R.id.toolbar_title)) {
                this?.setVisible()
            }
        } else {
            with(findViewById<TextView?>(R.id.toolbar_title)) {
                this?.setInvisible()
            }
        }
        return this
    }

    fun setImage(resId: Int): CalnovoToolbar {
        findViewById<ImageView?>(R.id.toolbar_image)?.setImageDrawable(resources.getDrawable(resId))

        setTitleVisibility(false)
        setImageVisibility(true)

        return this
    }

    fun setImageVisibility(visibility: Boolean): CalnovoToolbar {
        if (visibility) {
            with(findViewById<ImageView?>(R.id.toolbar_image)) {
                this?.setVisible()
            }
        } else {
            with(findViewById<ImageView?>(R.id.toolbar_image)) {
                this?.setInvisible()
            }
        }
        return this
    }

    fun setSearchMode(isSearchMode: Boolean) {
        if (isSearchMode) {
            findViewById<SearchView>(R.id.top_searchview)?.setVisible()
            findViewById<TextView>(R.id.toolbar_title)?.setGone()
            findViewById<ImageView?>(R.id.toolbar_image)?.setGone()
        } else {
            findViewById<SearchView>(R.id.top_searchview)?.setGone()
            // Leaving search mode also hides the back button and shows both the title and the
            // image, whichever of them was showing before.
            findViewById<ImageButton>(R.id.toolbar_action_back)?.setGone()
            findViewById<TextView>(R.id.toolbar_title)?.setVisible()
            findViewById<ImageView?>(R.id.toolbar_image)?.setVisible()
        }
    }
}

/*
 * Sets a view to GONE or VISIBLE; @JvmStatic lets Java call these statically.
 */
package app.navigation

import android.view.View

object ViewVisibilityUtils {

    @JvmStatic
    fun setGone(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun setVisible(view: View) {
        view.visibility = View.VISIBLE
    }
}

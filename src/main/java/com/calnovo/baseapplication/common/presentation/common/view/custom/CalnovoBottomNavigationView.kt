/*
 * Extends the Material bottom navigation bar with lookups by menu id. A private scan walks the
 * item views inside the bar's first child, the menu view, and the visibility check and tab
 * selection build on that scan. Selecting a tab goes through the item's own click handling rather
 * than setting the selected id directly.
 */
package com.calnovo.baseapplication.common.presentation.common.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

class CalnovoBottomNavigationView : BottomNavigationView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Scans the item views in order and returns the first whose view id equals menuId, or null.
     * For example, with three tabs and an unknown id it checks all three and returns null.
     */
    private fun getMenuItem(menuId: Int): BottomNavigationItemView? {
        // Assumes the bar's first child is its menu view, and the cast throws if it is not. The
        // lookup is repeated on every call because nothing is cached.
        val menuView = getChildAt(0) as BottomNavigationMenuView
        var i = 0

        while (i < menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            if (item.id == menuId) {
                return item
            }
            i++
        }
        return null
    }

    fun actionIsShownInBottomBar(menuId: Int): Boolean {
        val item = getMenuItem(menuId)
        // An item that exists but is not VISIBLE counts as not shown, the same as a missing one.
        return item != null && item.visibility == View.VISIBLE
    }

    fun getCurrentTabMenuId(): Int {
        return selectedItemId
    }

    /**
     * Collects the view ids in child order, which is the tab order. The list is empty when the
     * menu has no items.
     */
    fun getTabIds(): List<Int> {
        val ids = mutableListOf<Int>()
        val menuView = getChildAt(0) as BottomNavigationMenuView
        var i = 0

        while (i < menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            ids.add(item.id)
            i++
        }
        return ids
    }

    fun selectTabByMenuId(menuId: Int) {
        val item = getMenuItem(menuId)
        if (item != null) {
            // The click runs the bar's normal item handling, and isSelected is then set on the
            // view as well. An unknown id does nothing.
            item.performClick()
            item.isSelected = true
        }
    }
}

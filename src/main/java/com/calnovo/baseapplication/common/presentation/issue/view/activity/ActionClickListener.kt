/*
 * Wraps a no-argument lambda as a View click listener; the clicked view is ignored.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.view.View

class ActionClickListener constructor(private val action: (() -> Unit)) : View.OnClickListener {
    override fun onClick(v: View?) {
        action()
    }
}

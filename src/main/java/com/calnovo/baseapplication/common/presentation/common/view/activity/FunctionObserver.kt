/*
 * Adapts a plain lambda to a lifecycle Observer, invoking it with each changed value.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import androidx.lifecycle.Observer

internal class FunctionObserver(
    private val function: (t: Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}

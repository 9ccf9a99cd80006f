/*
 * Turns a lambda into a LifecycleOwner; the lambda runs on every getLifecycle call, with no
 * caching.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

internal class LifecycleFunctionOwner(
    private val function: () -> Lifecycle
) : LifecycleOwner {
    override fun getLifecycle(): Lifecycle = function.invoke()
}

package com.calnovo.sdk.presentation.common.util

import kotlinx.coroutines.Job

/**
 * A running SDK operation; cancel stops it.
 */
class CalnovoTask(private val job: Job? = null) {

    val isActive: Boolean
        get() = job?.isActive == true

    fun cancel() {
        job?.cancel()
    }
}

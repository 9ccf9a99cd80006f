package com.calnovo.sdk.presentation.common.util

import kotlinx.coroutines.Job

/**
 * A running SDK operation; cancel stops it.
 */
class CalnovoTask(private val job: Job? = null) {

    fun cancel() {
        job?.cancel()
    }
}

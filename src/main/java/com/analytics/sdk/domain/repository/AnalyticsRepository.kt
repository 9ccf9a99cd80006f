package com.analytics.sdk.domain.repository

import android.util.SparseArray

/**
 * The reader SDK's analytics: an action and its parameters, each named by a string resource.
 */
interface AnalyticsRepository {
    fun trackAction(actionResId: Int, params: SparseArray<String>)
}

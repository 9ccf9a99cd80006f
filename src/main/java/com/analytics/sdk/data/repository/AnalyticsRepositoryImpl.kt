package com.analytics.sdk.data.repository

import android.content.Context
import android.util.Log
import android.util.SparseArray
import com.analytics.sdk.domain.repository.AnalyticsRepository

/**
 * Writes each action with its parameters, by their resource names' values, to the log.
 */
class AnalyticsRepositoryImpl(private val context: Context) : AnalyticsRepository {

    override fun trackAction(actionResId: Int, params: SparseArray<String>) {
        val values = (0 until params.size()).joinToString { context.getString(params.keyAt(it)) + "=" + params.valueAt(it) }
        Log.i("CalnovoSdkAnalytics", context.getString(actionResId) + " " + values)
    }
}

package com.calnovo.sdk.common

import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.CalnovoException
import com.calnovo.sdk.presentation.common.util.CalnovoTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Runs task on the io dispatcher and reports its result or its failure, as a CalnovoException, on
 * the main dispatcher. onCancel runs when the returned task is cancelled before it finished.
 */
fun <T> launchTask(
    task: suspend () -> T,
    onCancel: (() -> Unit)? = null,
    doOnSuccess: (T) -> Unit = {},
    doOnError: (CalnovoException) -> Unit = {},
    coroutineDispatchers: ReaderCoroutineDispatchers
): CalnovoTask {
    val job = CoroutineScope(coroutineDispatchers.main).launch {
        val result = try {
            Result.success(withContext(coroutineDispatchers.io) { task() })
        } catch (e: CancellationException) {
            onCancel?.invoke()
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        result.fold(doOnSuccess) { doOnError(it.toCalnovoException()) }
    }
    return CalnovoTask(job)
}

private fun Throwable.toCalnovoException(): CalnovoException = when (this) {
    is CalnovoException -> this
    is IOException -> CalnovoErrorType.NetworkError(message ?: "")
    else -> CalnovoErrorType.InternalError(toString())
}

/**
 * Runs block, again after a network failure, up to times attempts in all.
 */
suspend fun <T> retryIO(times: Int = 3, block: suspend () -> T): T {
    repeat(times - 1) {
        try {
            return block()
        } catch (e: IOException) {
            delay(200L * (it + 1))
        }
    }
    return block()
}

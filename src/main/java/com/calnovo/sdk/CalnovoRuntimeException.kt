package com.calnovo.sdk

/**
 * Has no relation to CalnovoException, so handlers for that type miss it; codes seen here are 70 and
 * 80.
 */
open class CalnovoRuntimeException(message: String, val code: Int) : RuntimeException(message)

package com.calnovo.sdk

/**
 * Base SDK exception carrying a numeric code beside its message.
 */
open class CalnovoException(message: String, val code: Int) : Exception(message)

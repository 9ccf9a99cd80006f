package com.calnovo.baseapplication.common.domain.exception

/**
 * A borrowed (checked-out) issue can only be read while the device is online.
 */
class CheckoutExpiredException(message: String) : Exception(message) {

    companion object {
        @JvmStatic
        fun checkoutExpiredException() = CheckoutExpiredException("A checked-out issue needs a connection")
    }
}

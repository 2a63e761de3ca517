package com.paypal.pyplcheckout.model

/** Plain stand-in for the payment SDK's debug settings: native add-card is off unless a test sets it. */
class DebugConfigManager {
    var nativeAddCardEnabled = false

    fun isNativeAddCardEnabled(): Boolean = nativeAddCardEnabled
}

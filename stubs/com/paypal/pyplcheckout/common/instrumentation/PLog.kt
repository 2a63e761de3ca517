package com.paypal.pyplcheckout.common.instrumentation

import android.util.Log

/** Plain stand-in for the payment SDK's logger: it writes to android.util.Log. */
object PLog {
    private const val TAG = "PLog"

    fun error(
        errorType: PEnums.ErrorType,
        code: PEnums.EventCode,
        message: String?,
        transitionName: PEnums.TransitionName? = null
    ) {
        Log.e(TAG, "$errorType $code $message ${transitionName ?: ""}")
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}

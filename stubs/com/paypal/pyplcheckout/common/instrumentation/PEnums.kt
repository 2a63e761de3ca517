package com.paypal.pyplcheckout.common.instrumentation

/** Plain stand-in for the payment SDK's logging enums, with the values the project names. */
object PEnums {
    enum class ErrorType { FATAL }

    enum class EventCode { E407 }

    enum class TransitionName { CONTEXT_INSTANCE }
}

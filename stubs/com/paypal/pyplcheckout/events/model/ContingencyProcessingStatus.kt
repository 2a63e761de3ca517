package com.paypal.pyplcheckout.events.model

/** Plain stand-in for the payment SDK's contingency processing statuses, with the values the project names. */
enum class ContingencyProcessingStatus {
    THREE_DS_CANCEL_CLICKED,
    THREE_DS_SUBMIT_CLICKED,
    THREE_DS_JWT_1_STARTED,
    THREE_DS_JWT_1_FAILED,
    THREE_DS_JWT_2_FAILED,
    THREE_DS_LOOK_UP_FAILED,
    THREE_DS_AUTHENTICATE_FAILED,
    THREE_DS_UNKNOWN_FAILURE,
    THREE_DS_RESOLVE_FAILED
}

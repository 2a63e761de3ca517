package com.paypal.pyplcheckout.events.model

/** Plain stand-in for the payment SDK's contingency types, with the values the project names. */
enum class ContingencyType {
    THREE_DS_V1_CONTINGENCY, THREE_DS_V2_CONTINGENCY
}

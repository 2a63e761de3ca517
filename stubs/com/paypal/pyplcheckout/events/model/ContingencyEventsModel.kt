package com.paypal.pyplcheckout.events.model

/** Plain stand-in for the payment SDK's contingency event: its type and processing status, either may be missing. */
class ContingencyEventsModel(
    val contingencyType: ContingencyType?,
    val contingencyProcessingStatus: ContingencyProcessingStatus?
)

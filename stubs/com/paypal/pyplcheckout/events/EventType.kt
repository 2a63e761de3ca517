package com.paypal.pyplcheckout.events

/** Plain stand-in for the payment SDK's event types a pay sheet view may listen to. */
class EventType

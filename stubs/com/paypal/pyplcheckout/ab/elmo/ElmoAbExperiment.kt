package com.paypal.pyplcheckout.ab.elmo

/** Plain stand-in for the payment SDK's experiment names. */
enum class ElmoAbExperiment {
    NATIVE_ADD_CARD_EXPERIMENT
}

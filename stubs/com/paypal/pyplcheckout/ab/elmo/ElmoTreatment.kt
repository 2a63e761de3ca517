package com.paypal.pyplcheckout.ab.elmo

/** Plain stand-in for the payment SDK's experiment treatments. */
enum class ElmoTreatment(val treatmentName: String) {
    NATIVE_ADD_CARD_EXPERIMENT_TRMT("native_add_card_treatment")
}

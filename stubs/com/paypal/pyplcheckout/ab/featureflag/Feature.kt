package com.paypal.pyplcheckout.ab.featureflag

/** Plain stand-in for the payment SDK's feature flags. */
enum class Feature {
    ADD_CARD
}

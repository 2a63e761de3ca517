package com.paypal.pyplcheckout.ab.featureflag

/** Plain stand-in for the payment SDK's feature flag answers. */
enum class FeatureResponse {
    Disabled, Enabled, EnableOverride
}

package com.paypal.pyplcheckout.ab.featureflag

/**
 * Plain stand-in for the payment SDK's feature flag manager: each feature answers what a test sets,
 * Disabled by default.
 */
object FeatureFlagManager {
    val responses = mutableMapOf<Feature, FeatureResponse>()

    fun isEnabled(feature: Feature): FeatureResponse = responses[feature] ?: FeatureResponse.Disabled
}

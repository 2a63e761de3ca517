/*
 * Works out once per singleton whether the native add-card flow is on, by combining a feature
 * flag, a debug setting, the user's country and an A/B treatment. The result is computed on the
 * first call to invoke and then cached, so later changes to the user, the flag or the experiment
 * are not seen.
 */
package com.paypal.pyplcheckout.addcard

import com.paypal.pyplcheckout.ab.AbManager
import com.paypal.pyplcheckout.ab.elmo.ElmoAbExperiment
import com.paypal.pyplcheckout.ab.elmo.ElmoTreatment
import com.paypal.pyplcheckout.ab.experiment.ExperimentRequest
import com.paypal.pyplcheckout.ab.experiment.ExperimentResponse
import com.paypal.pyplcheckout.ab.featureflag.Feature
import com.paypal.pyplcheckout.ab.featureflag.FeatureFlagManager
import com.paypal.pyplcheckout.ab.featureflag.FeatureResponse
import com.paypal.pyplcheckout.model.DebugConfigManager
import com.paypal.pyplcheckout.services.Repository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GetAddCardEnabledUseCase @Inject constructor(
    private val abManager: AbManager,
    private val debugConfigManager: DebugConfigManager,
    private val repository: Repository
) {
    /**
     * A null user gives a null country, which fails the "US" check, so the result is false.
     */
    private val enabled: Boolean by lazy {
        val countryCode = repository.getUser()?.country
        val isAddCardEnabled = FeatureFlagManager.isEnabled(Feature.ADD_CARD)
        when(isAddCardEnabled) {
            FeatureResponse.Disabled -> false
            // When the flag is Enabled, the experiment is queried only if the debug setting is on
            // and the country is exactly "US". Success counts only when the treatment name
            // matches, and Failure or Disable give false.
            FeatureResponse.Enabled -> if (debugConfigManager.isNativeAddCardEnabled() && countryCode == "US") {
                when(val abResponse = abManager.getTreatment(
                    ExperimentRequest(
                        ElmoAbExperiment.NATIVE_ADD_CARD_EXPERIMENT
                    )
                )) {
                   is ExperimentResponse.Failure -> false
                   is ExperimentResponse.Disable -> false
                    is ExperimentResponse.Success -> abResponse.response.treatmentName == ElmoTreatment.NATIVE_ADD_CARD_EXPERIMENT_TRMT.treatmentName
                }
            }
            else false
            // EnableOverride skips the debug, country and experiment checks entirely.
            FeatureResponse.EnableOverride -> true
        }
    }

    operator fun invoke(): Boolean = enabled
}

package com.paypal.pyplcheckout.ab

import com.paypal.pyplcheckout.ab.experiment.ExperimentRequest
import com.paypal.pyplcheckout.ab.experiment.ExperimentResponse

/**
 * Plain stand-in for the payment SDK's A/B manager (billing services are not rebuilt): it answers
 * every experiment with the response a test sets, Disable by default.
 */
class AbManager {
    var response: ExperimentResponse = ExperimentResponse.Disable

    fun getTreatment(request: ExperimentRequest): ExperimentResponse = response
}

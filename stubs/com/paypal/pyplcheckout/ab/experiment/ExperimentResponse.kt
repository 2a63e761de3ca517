package com.paypal.pyplcheckout.ab.experiment

/** Plain stand-in for the payment SDK's experiment answer: failed, disabled, or a treatment. */
sealed class ExperimentResponse {
    object Failure : ExperimentResponse()

    object Disable : ExperimentResponse()

    class Success(val response: Treatment) : ExperimentResponse()

    class Treatment(val treatmentName: String)
}

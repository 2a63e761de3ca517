package com.paypal.pyplcheckout.ab.experiment

import com.paypal.pyplcheckout.ab.elmo.ElmoAbExperiment

/** Plain stand-in for the payment SDK's experiment request: the experiment asked for. */
class ExperimentRequest(val experiment: ElmoAbExperiment)

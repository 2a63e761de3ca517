package com.paypal.pyplcheckout.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.paypal.pyplcheckout.events.model.ContingencyEventsModel

/** Plain stand-in for the payment SDK's pay sheet view model: the stream of contingency events. */
class MainPaysheetViewModel : ViewModel() {
    val contingencyEventsModel = MutableLiveData<ContingencyEventsModel>()
}

package com.paypal.pyplcheckout.navigation.interfaces

/** Plain stand-in for the payment SDK's contract of a view that observes a view model. */
interface ICustomViewsViewModel {
    fun initViewModelObservers()

    fun removeListeners()
}

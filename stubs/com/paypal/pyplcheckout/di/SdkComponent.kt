package com.paypal.pyplcheckout.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Plain stand-in for the payment SDK's dependency graph: one instance whose view model factory
 * builds view models through their no-argument constructors.
 */
class SdkComponent private constructor() {
    private val viewModelFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()
    }

    fun getViewModelFactory(): ViewModelProvider.Factory = viewModelFactory

    companion object {
        private val instance = SdkComponent()

        fun getInstance(): SdkComponent = instance
    }
}

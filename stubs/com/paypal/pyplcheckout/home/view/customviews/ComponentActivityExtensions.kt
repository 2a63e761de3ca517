package com.paypal.pyplcheckout.home.view.customviews

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

/**
 * Stand-in for the payment SDK's Context extension: the ComponentActivity behind a context,
 * unwrapping context wrappers; IllegalStateException when there is none.
 */
val Context.componentActivity: ComponentActivity
    get() = this as? ComponentActivity
        ?: (this as? ContextWrapper)?.baseContext?.componentActivity
        ?: throw IllegalStateException("Context is not an instance of ComponentActivity")

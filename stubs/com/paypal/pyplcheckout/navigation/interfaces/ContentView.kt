package com.paypal.pyplcheckout.navigation.interfaces

import android.view.View
import com.paypal.pyplcheckout.events.EventType
import com.paypal.pyplcheckout.model.GenericViewData

/** Plain stand-in for the payment SDK's pay sheet content view contract. */
interface ContentView {
    fun setContentViewVisibility(visibilityFlag: Int)

    fun getView(genericViewData: GenericViewData<*>): View

    fun getViewId(): String

    fun getIsAnchoredToBottomSheet(): Boolean

    fun getContentViewMinHeight(): Float

    fun listenToEvent(): EventType?
}

package com.paypal.pyplcheckout.model

/** Plain stand-in for the payment SDK's data handed to a pay sheet view. */
class GenericViewData<T>

package com.ironsource.sdk.controller;

/**
 * Plain stand-in for the ad SDK's offerwall listener, with the two failures x$2 reports.
 */
public interface OfferwallListener {
    void onOfferwallInitFail(String message);

    void onGetOWCreditsFailed(String message);
}

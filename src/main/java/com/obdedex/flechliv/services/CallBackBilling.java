/*
 * Declares three no-argument callbacks that an implementer supplies for the login and purchase
 * states.
 */
package com.obdedex.flechliv.services;

public interface CallBackBilling {
    void onNotLogin();
    void onPurchase();
    void onNotPurchase();
}

/*
 * Declares two no-argument callbacks that an implementer supplies for the purchased and
 * unpurchased states.
 */
package com.obdedex.flechliv.services;

public interface CallBackCheck {
    void onPurchase();
    void onNotPurchase();
}

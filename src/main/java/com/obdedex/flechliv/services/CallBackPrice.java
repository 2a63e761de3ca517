/*
 * Callback that either delivers a list of Billing entries or signals the not-logged-in state.
 */
package com.obdedex.flechliv.services;

import java.util.List;

public interface CallBackPrice {
    void onPrice(List<Billing> arrBilling);
    void onNotLogin();
}

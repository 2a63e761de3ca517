package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for the Fast Android Networking library's string answer listener (see AndroidNetworking).
 */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}

package com.androidnetworking.error;

/**
 * Stand-in for the Fast Android Networking library's request error (see AndroidNetworking).
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}

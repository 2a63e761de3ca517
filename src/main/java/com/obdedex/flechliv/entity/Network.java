package com.obdedex.flechliv.entity;

/**
 * A movie or serie network, as the backend's JSON gives it (filled by Gson).
 */
public class Network {
}

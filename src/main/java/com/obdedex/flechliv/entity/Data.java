package com.obdedex.flechliv.entity;

/**
 * The home and search payload, as the backend's JSON gives it (filled by Gson).
 */
public class Data {
}

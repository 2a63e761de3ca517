package com.obdedex.flechliv.entity;

/**
 * A movie or serie genre, as the backend's JSON gives it (filled by Gson).
 */
public class Genre {
}

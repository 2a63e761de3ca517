package com.obdedex.flechliv.entity;

/**
 * A channel country, as the backend's JSON gives it (filled by Gson).
 */
public class Country {
}

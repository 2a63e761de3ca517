package com.obdedex.flechliv.entity;

/**
 * A subscription plan, as the backend's JSON gives it (filled by Gson).
 */
public class Plan {
}

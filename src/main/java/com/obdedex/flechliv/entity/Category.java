package com.obdedex.flechliv.entity;

/**
 * A channel category, as the backend's JSON gives it (filled by Gson).
 */
public class Category {
}

package com.obdedex.flechliv.entity;

/**
 * A season of a serie, as the backend's JSON gives it (filled by Gson).
 */
public class Season {
}

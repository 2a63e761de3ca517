package com.obdedex.flechliv.entity;

/**
 * A movie or a serie, as the backend's JSON gives it (filled by Gson).
 */
public class Poster {
}

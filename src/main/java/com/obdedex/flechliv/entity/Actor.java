package com.obdedex.flechliv.entity;

/**
 * An actor of a poster's cast, as the backend's JSON gives it (filled by Gson).
 */
public class Actor {
}

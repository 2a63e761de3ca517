package com.obdedex.flechliv.entity;

/**
 * A live TV channel, as the backend's JSON gives it (filled by Gson).
 */
public class Channel {
}

package com.obdedex.flechliv.entity;

/**
 * A user's comment on a poster or a channel, as the backend's JSON gives it (filled by Gson).
 */
public class Comment {
}

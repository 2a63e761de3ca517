package com.obdedex.flechliv.entity;

/**
 * A subtitle language of a movie or an episode, as the backend's JSON gives it (filled by Gson).
 */
public class Language {
}

package com.obdedex.flechliv.entity;

/**
 * The backend's answer to an action (login, rating, comment...), as the backend's JSON gives it (filled by Gson).
 */
public class ApiResponse {
}

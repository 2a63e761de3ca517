package com.obdedex.flechliv.services;

/**
 * One billing entry (a price) of the list that CallBackPrice delivers.
 */
public class Billing {
}

package com.ironsource.sdk.g;

/**
 * Plain stand-in for the ad SDK's ad instance info: b is the instance's name.
 */
public class c {
    public String b;
}

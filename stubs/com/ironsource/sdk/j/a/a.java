package com.ironsource.sdk.j.a;

import com.ironsource.sdk.g.d.e;

/**
 * Plain stand-in for the ad SDK's init-result listener of one ad type.
 */
public interface a {
    void a(e adType, String name, String message);
}

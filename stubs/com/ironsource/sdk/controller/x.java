package com.ironsource.sdk.controller;

import com.ironsource.sdk.g.d.e;
import com.ironsource.sdk.j.a.a;

import java.util.EnumMap;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's controller (ad services are not rebuilt): the offerwall listener
 * P, the log tag a_4 and the init-result listeners it holds per ad type, which x$2 reaches through
 * access$8600. It has no anonymous or inner class, so the project's x$2 keeps its name.
 */
public class x {
    public OfferwallListener P;
    public String a_4 = "IronSourceController";
    public final Map<e, a> initResultListeners = new EnumMap<>(e.class);

    static a access$8600(x controller, e adType) {
        return controller.initResultListeners.get(adType);
    }
}

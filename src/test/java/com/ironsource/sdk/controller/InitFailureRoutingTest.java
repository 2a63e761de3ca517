/*
 * Checks under Robolectric which listener receives each init failure run through x$2. An offerwall
 * listener and per-type result listeners append readable lines to calls, and each test compares
 * the whole list, in order.
 */
package com.ironsource.sdk.controller;

import static org.junit.Assert.assertEquals;

import com.ironsource.sdk.g.c;
import com.ironsource.sdk.g.d.e;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitFailureRoutingTest {
    private final List<String> calls = new ArrayList<>();
    private final x controller = new x();

    public InitFailureRoutingTest() {
        // Offerwall failures and credit failures are told apart by the prefix each method writes.
        controller.P = new OfferwallListener() {
            @Override
            public void onOfferwallInitFail(String message) {
                calls.add("offerwall " + message);
            }

            @Override
            public void onGetOWCreditsFailed(String message) {
                calls.add("credits " + message);
            }
        };
        // Only RewardedVideo and Interstitial get a result listener; Banner has none, so the
        // second test can expect silence for it.
        for (e adType : new e[] {e.RewardedVideo, e.Interstitial}) {
            controller.initResultListeners.put(adType, (type, name, message) -> calls.add(type + " " + name + " " + message));
        }
    }

    private static c named(String name) {
        c adInfo = new c();
        adInfo.b = name;
        return adInfo;
    }

    @Test
    public void failuresReachTheListenerOfTheirAdType() {
        // Each run completes before the next starts, so calls holds the lines in the order the
        // runs were made.
        new x$2(controller, e.OfferWall, null, "no offerwall").run();
        new x$2(controller, e.OfferWallCredits, null, "no credits").run();
        new x$2(controller, e.RewardedVideo, named("rv1"), "timeout").run();
        new x$2(controller, e.Interstitial, named("is1"), "no fill").run();

        assertEquals(List.of("offerwall no offerwall", "credits no credits", "RewardedVideo rv1 timeout",
                "Interstitial is1 no fill"), calls);
    }

    @Test
    public void unnamedAdsAndTypesWithoutListenerReachNobody() {
        // The test expects an empty name and a null ad info both to count as unnamed, and neither
        // to be recorded.
        new x$2(controller, e.RewardedVideo, named(""), "timeout").run();
        new x$2(controller, e.Interstitial, null, "timeout").run();
        new x$2(controller, e.Banner, named("bn1"), "timeout").run();

        assertEquals(List.of(), calls);
    }
}

package com.ironsource.sdk.g;

/**
 * Plain stand-in for the ad SDK's constants holder; e lists the ad product types.
 */
public class d {
    public enum e {
        RewardedVideo, Interstitial, Banner, OfferWall, OfferWallCredits
    }
}

/*
 * Runnable that reports an init failure message by ad type: offerwall and offerwall-credit
 * failures go to the controller's P callbacks, while rewarded video, interstitial and banner
 * failures go to the object from access$8600.
 */
package com.ironsource.sdk.controller;

import android.text.TextUtils;
import android.util.Log;
import com.ironsource.sdk.g.c;
import com.ironsource.sdk.g.d.e;
import com.ironsource.sdk.j.a.a;

final class x$2
  implements Runnable
{
  private x controller;
  private e adType;
  private c adInfo;
  private String message;

  x$2(x controller, e adType, c adInfo, String message)
  {
    this.controller = controller;
    this.adType = adType;
    this.adInfo = adInfo;
    this.message = message;
  }
  
  @Override
  public final void run()
  {
    // Other types besides these are silently dropped.
    if ((!e.RewardedVideo.equals(this.adType)) && (!e.Interstitial.equals(this.adType)) && (!e.Banner.equals(this.adType)))
    {
      if (e.OfferWall.equals(this.adType))
      {
        this.controller.P.onOfferwallInitFail(this.message);
        return;
      }
      if (e.OfferWallCredits.equals(this.adType)) {
        this.controller.P.onGetOWCreditsFailed(this.message);
      }
      return;
    }
    // Without a non-empty b nothing is logged or reported.
    if ((this.adInfo == null) || (TextUtils.isEmpty(this.adInfo.b))) {
      return;
    }
    a initResultListener = x.access$8600(this.controller, this.adType);
    Log.d(this.controller.a_4, "onAdProductInitFailed (message:" + this.message + ")(" + this.adType + ")");
    // A null result skips the callback, after logging.
    if (initResultListener != null) {
      initResultListener.a(this.adType, this.adInfo.b, this.message);
    }
  }
}

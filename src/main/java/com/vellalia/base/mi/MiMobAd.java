/*
 * Loads and shows Mi full-screen ads through MMAdFullScreen, turning the SDK's listener calls into
 * InterAdCallback calls and MobAd.log lines. showFullScreenAd is the shared path:
 * showInterstitialAd calls it here, and MiVMobAd calls it for both video kinds. Nothing is cached,
 * so every show starts a new load of its position id and shows the ad once that load ends.
 */
package com.vellalia.base.mi;

import android.app.Activity;
import android.util.Log;

import com.vellalia.base.MobAd;
import com.vellalia.base.callback.InterAdCallback;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreen.MMAdFullScreen;
import com.xiaomi.ad.mediation.fullscreen.MMFullScreenAd;

/**
 * The Mi interstitial. Each show loads the ad of its position id and shows it once loaded.
 */
public class MiMobAd {
    /**
     * The sdk name written in every MobAd.log line, e.g. "ad log mi INTER_AD_1 READY".
     */
    public static final String SDK = "mi";
    public static boolean isDebug;
    /**
     * When false, load errors are not written to the log; the callbacks still run.
     */
    private static boolean isDebugLog = true;
    private static final MiMobAd instance = new MiMobAd();

    public static MiMobAd getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setDebugLog(boolean debugLog) {
        isDebugLog = debugLog;
    }

    public void showInterstitialAd(Activity activity, String posId, String adId, InterAdCallback callback) {
        showFullScreenAd(activity, posId, adId, callback);
    }

    /**
     * Loads and shows a full-screen ad (an interstitial or a video): shown, clicked and closed go to
     * onShow, onClick and onClose, a load error to onFail.
     */
    static void showFullScreenAd(Activity activity, String posId, final String adId, final InterAdCallback callback) {
        // REQ is logged before the load starts and READY once it loads; SHOW and CLICK come from
        // the interaction listener, while a close and a load error get no MobAd.log status.
        MobAd.log(SDK, adId, MobAd.AD_LOG_STATUS_REQ);
        new MMAdFullScreen(activity, posId).load(new MMAdFullScreen.FullScreenAdListener() {
            @Override
            public void onFullScreenAdLoaded(MMFullScreenAd ad) {
                MobAd.log(SDK, adId, MobAd.AD_LOG_STATUS_READY);
                // The ad is shown as soon as it loads; MobAd's paused flag is checked only when a
                // show starts, not here. onSkip is never called from this class.
                ad.showAd(new MMFullScreenAd.FullScreenAdInteractionListener() {
                    @Override
                    public void onAdShown() {
                        MobAd.log(SDK, adId, MobAd.AD_LOG_STATUS_SHOW);
                        callback.onShow();
                    }

                    @Override
                    public void onAdClicked() {
                        MobAd.log(SDK, adId, MobAd.AD_LOG_STATUS_CLICK);
                        callback.onClick();
                    }

                    @Override
                    public void onAdClosed() {
                        // A close is the only end signal passed on; MiVMobAd treats it as a
                        // finished reward video.
                        callback.onClose();
                    }
                });
            }

            @Override
            public void onFullScreenAdLoadError(MMAdError error) {
                // The error is written only when isDebugLog is set; onFail is called once per
                // failed load in either case.
                if (isDebugLog) {
                    Log.e("system.out", "mi " + adId + " load error " + error);
                }
                callback.onFail();
            }
        });
    }
}

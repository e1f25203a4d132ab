/*
 * Shows Mi videos by reusing MiMobAd.showFullScreenAd. Full-screen videos pass the caller's
 * InterAdCallback straight through. Reward videos wrap the MixedAdCallback in an InterAdCallback
 * adapter.
 */
package com.vellalia.base.mi;

import android.app.Activity;

import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MixedAdCallback;

/**
 * The Mi full-screen and reward videos. A reward video counts as finished when it is closed.
 */
public class MiVMobAd {
    private static final MiVMobAd instance = new MiVMobAd();

    public static MiVMobAd getInstance() {
        return instance;
    }

    public void showFullScreenVideoAd(Activity activity, String posId, String adId, InterAdCallback callback) {
        MiMobAd.showFullScreenAd(activity, posId, adId, callback);
    }

    public void showVideoAd(Activity activity, String posId, final String adId, final MixedAdCallback callback) {
        // The adapter maps show to videoStart, click to videoClick, close to videoComplete and a
        // failed load to videoError; videoLoad is never called, and skip does nothing.
        MiMobAd.showFullScreenAd(activity, posId, adId, new InterAdCallback() {
            @Override
            public void onClick() {
                callback.videoClick();
            }

            @Override
            public void onClose() {
                // Closing counts as completion whether or not the video played to its end, since
                // only the shown, clicked and closed events are listened to.
                callback.videoComplete();
            }

            @Override
            public void onFail() {
                // The message carries the adId, e.g. "mi video VIDEO_AD_1 failed to load".
                callback.videoError("mi video " + adId + " failed to load");
            }

            @Override
            public void onShow() {
                callback.videoStart();
            }

            @Override
            public void onSkip() {
            }
        });
    }
}

/* Stand-in for the Mi ad SDK (not the real SDK): loads a full-screen ad (interstitial or video). */
package com.xiaomi.ad.mediation.fullscreen;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdError;

public class MMAdFullScreen {
    private final Context mContext;
    private final String mPosId;

    public MMAdFullScreen(Context context, String posId) {
        mContext = context;
        mPosId = posId;
    }

    public void load(FullScreenAdListener listener) {
        MMAdError error = MMAdError.loadError(mPosId);
        if (error != null) {
            listener.onFullScreenAdLoadError(error);
        } else {
            listener.onFullScreenAdLoaded(new MMFullScreenAd(mContext));
        }
    }

    public interface FullScreenAdListener {
        void onFullScreenAdLoaded(MMFullScreenAd ad);

        void onFullScreenAdLoadError(MMAdError error);
    }
}

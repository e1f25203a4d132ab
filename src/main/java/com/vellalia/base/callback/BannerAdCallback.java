/*
 * Listener a banner ad reports being shown, clicked or failing to.
 */
package com.vellalia.base.callback;

public interface BannerAdCallback {
    void onBannerShow();

    void onBannerClick();

    void onBannerFailed();
}

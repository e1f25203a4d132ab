/*
 * Listener for interstitial and full-screen ads: click, close, failure, show, skip.
 */
package com.vellalia.base.callback;

public interface InterAdCallback {
    void onClick();

    void onClose();

    void onFail();

    void onShow();

    void onSkip();
}

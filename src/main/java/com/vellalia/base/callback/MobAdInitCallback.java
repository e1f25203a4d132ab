/*
 * Result of MobAd.init: the backend's sdk name, or a failure.
 */
package com.vellalia.base.callback;

public interface MobAdInitCallback {
    void initSuccess(String sdk);

    void initFail();
}

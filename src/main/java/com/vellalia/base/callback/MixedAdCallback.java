/*
 * Listener for reward videos, from loading through completion, error or click.
 */
package com.vellalia.base.callback;

public interface MixedAdCallback {
    void videoLoad();

    void videoStart();

    void videoComplete();

    void videoError(String errorMessage);

    void videoClick();
}

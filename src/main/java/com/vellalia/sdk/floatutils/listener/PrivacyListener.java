/*
 * The player's answer to the privacy dialog: accepted or refused.
 */
package com.vellalia.sdk.floatutils.listener;

public interface PrivacyListener {
    void accept();

    void refused();
}

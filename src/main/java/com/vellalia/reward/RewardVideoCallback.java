/*
 * Outcome a reward video reports to the game: completed or failed.
 */
package com.vellalia.reward;

public interface RewardVideoCallback {
    void videoCompleted();

    void videoFailed();
}

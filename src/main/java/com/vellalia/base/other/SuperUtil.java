/*
 * Holds one shared Random for drawing whole numbers within a range.
 */
package com.vellalia.base.other;

import java.util.Random;

public class SuperUtil {
    private static final SuperUtil instance = new SuperUtil();
    private final Random mRandom = new Random();

    public static SuperUtil getInstance() {
        return instance;
    }

    /**
     * A uniform random whole number from min to max, both included.
     */
    public int getRandomCrackInterval(String adId, int min, int max) {
        // Requires max >= min. E.g. min 3 and max 5 give nextInt(3), so the result is 3, 4 or 5.
        // With max below min the bound is not positive, and nextInt throws
        // IllegalArgumentException.
        return min + mRandom.nextInt(max - min + 1);
    }
}

/* Stand-in for the Mi ad SDK (not the real SDK): a load or show error. */
package com.xiaomi.ad.mediation;

public class MMAdError {
    /** The error that the next load gets; only a test's own call sets it. */
    public static MMAdError nextLoadError;
    public String externalErrorCode;
    public final String errorMessage;

    public MMAdError(String externalErrorCode, String errorMessage) {
        this.externalErrorCode = externalErrorCode;
        this.errorMessage = errorMessage;
    }

    /** The error of a load for posId, or null when it loads. */
    public static MMAdError loadError(String posId) {
        // Only a set error or empty id fails here; real loads can also get no fill.
        MMAdError error = nextLoadError;
        nextLoadError = null;
        if (error == null && (posId == null || posId.isEmpty())) {
            error = new MMAdError("-1", "empty position id");
        }
        return error;
    }

    @Override
    public String toString() {
        return "MMAdError{externalErrorCode=" + externalErrorCode + ", errorMessage=" + errorMessage + "}";
    }
}

/* Stand-in for the Mi game center SDK (not the real SDK). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}

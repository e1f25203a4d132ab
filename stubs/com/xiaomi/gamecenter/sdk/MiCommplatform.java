/*
 * Stand-in for the Mi game center SDK (not the real SDK): sign-in succeeds once the user agreed,
 * real-name verification succeeds, and the exit dialog is a plain AlertDialog. A test's own call
 * may set the next login code or real-name result.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.UUID;

public class MiCommplatform {
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_NOT_AGREED = -102;
    private static final int EXIT_CONFIRMED = 10001;
    private static final int EXIT_CANCELED = 10002;
    private static final MiCommplatform instance = new MiCommplatform();
    private boolean isAgreed;
    private Integer mNextLoginCode;
    private Boolean mNextRealNameSuccess;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        isAgreed = true;
    }

    public void setNextLoginCode(int code) {
        mNextLoginCode = code;
    }

    public void setNextRealNameSuccess(boolean success) {
        mNextRealNameSuccess = success;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = mNextLoginCode != null ? mNextLoginCode : isAgreed ? LOGIN_SUCCESS : LOGIN_NOT_AGREED;
        mNextLoginCode = null;
        // Each success here makes up a random uid and session id, unlike the real SDK, which
        // returns the signed-in Xiaomi account's own.
        listener.finishLoginProcess(code, code == LOGIN_SUCCESS ? new MiAccountInfo(UUID.randomUUID().getMostSignificantBits() >>> 1, UUID.randomUUID().toString()) : null);
    }

    public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener) {
        boolean success = mNextRealNameSuccess == null || mNextRealNameSuccess;
        mNextRealNameSuccess = null;
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CONFIRMED);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CANCELED);
                    }
                })
                .show();
    }
}

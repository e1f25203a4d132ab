/*
 * Shows a non-cancelable consent dialog and reports the player's choice to a PrivacyListener;
 * acceptance is kept as privacy_accepted = 1 in SPUtil. The open dialog is held in the static
 * sDialog, which both buttons clear, so onPause and onResume act only on a dialog still awaiting
 * an answer.
 */
package com.vellalia.sdk.floatutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellalia.base.utils.SPUtil;
import com.vellalia.sdk.floatutils.listener.PrivacyListener;

/**
 * The privacy consent dialog. Accepting is stored, so later starts skip the dialog unless always is
 * true. A dialog still unanswered is hidden on pause and shown again on resume.
 */
public class PrivacyDialogUtil {
    private static final String KEY_ACCEPTED = "privacy_accepted";
    /**
     * Non-null only while a dialog waits for an answer; because it is static, only one dialog is
     * tracked at a time.
     */
    private static AlertDialog sDialog;

    public static void showPrivacyDialog(final Activity activity, boolean always, final PrivacyListener listener) {
        // With consent already stored, accept is called synchronously and no dialog is built.
        if (!always && SPUtil.getIntSP(activity, KEY_ACCEPTED) == 1) {
            listener.accept();
            return;
        }
        // setCancelable(false) keeps the back key and outside taps from closing it, so only its
        // buttons end it.
        sDialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("为向您提供游戏服务，我们会收集设备信息用于登录、统计与广告。请阅读并同意用户协议与隐私政策后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared first so a later onResume doesn't show an answered dialog again.
                        sDialog = null;
                        SPUtil.setIntSP(activity, KEY_ACCEPTED, 1);
                        listener.accept();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal isn't stored, so the dialog appears again on the next start.
                        sDialog = null;
                        listener.refused();
                    }
                })
                .show();
    }

    public static void onPause(Activity activity) {
        if (sDialog != null) {
            // dismiss keeps the dialog object in sDialog, so onResume can show the same one again.
            sDialog.dismiss();
        }
    }

    public static void onResume(Activity activity) {
        if (sDialog != null && !sDialog.isShowing()) {
            sDialog.show();
        }
    }
}

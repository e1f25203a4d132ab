/*
 * Static entry point between the game activity and the ad and channel SDKs. init stores the
 * activity, shows a privacy dialog and reads the music flag. Accepting the dialog starts a handler
 * chain: REQUEST_PERMISSION tells QdSdk the user agreed and asks for phone-state permission where
 * runtime permissions apply, then INIT_SDK starts analytics, the QdSdk login and initAd, which
 * initialises MobAd from a server and installs the Xiaomi ad instances on success. Show methods
 * post to the UI thread and pass fixed placement keys to MobAd. onResume and onPause keep the
 * background music and SDKs in step with the activity.
 */
package com.vellalia.gamex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellalia.base.MobAd;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MixedAdCallback;
import com.vellalia.base.callback.MobAdInitCallback;
import com.vellalia.base.mi.MiMobAd;
import com.vellalia.base.mi.MiVMobAd;
import com.vellalia.per.LeyoPermissions;
import com.vellalia.per.OnPermission;
import com.vellalia.reward.RewardVideoCallback;
import com.vellalia.sdk.floatutils.PrivacyDialogUtil;
import com.vellalia.sdk.floatutils.listener.PrivacyListener;

import java.util.List;

public class AdShow {
	/**
	 * Set by init. Every show method checks it, so ad calls made before init do nothing.
	 */
	private static Activity mActivity;
    private static String TAG = "system.out";
    private static String mSDK;
    private static MediaPlayer mPlayer;
    private static boolean isMusicPaused;
    /**
     * Read once in init from the manifest meta-data and consulted by playMusic and onResume.
     */
    private static Boolean mIsPlayMusic;
    //请求权限
    private static final int REQUEST_PERMISSION = 0;
    //初始化SDK
    private static final int INIT_SDK = 1;
    private static String ver;
    private static MobAd mMobAd;
    /**
     * Channel name passed to MobAd.init together with the app version.
     */
    public static String qd="mi";

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_PERMISSION:
                	QdSdk.getInstance().userAgreed(mActivity);
                    // Runtime permission requests only apply to apps targeting API 23 or above.
                    // Below that the permissions are granted at install, so setup goes on at once.
                    if (mActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    	requestPermission();
                    } else {
                    	mHandler.sendEmptyMessage(INIT_SDK);
                    }
                    break;
                case INIT_SDK:
                    // QdSdk.onCreate stores the activity that QdSdk.onExit needs. Until this
                    // message runs, exit does nothing.
                    MobAd.getInstance().initUMeng(mActivity, true);
                    //mi
                    QdSdk.getInstance().onCreate(mActivity);
                    
                    //所有渠道
                    initAd();
                    break;
            }
        }
    };

    public static void init(final Activity activity) {
        mActivity = activity;
        // Ad calls made before setup reaches initAd go to MobAd, which reports them as failed.
        mMobAd = MobAd.getInstance();
        // Setup past this point only continues from accept. Refusing finishes the activity
        // instead.
        PrivacyDialogUtil.showPrivacyDialog(mActivity, false, new PrivacyListener() {
            @Override
            public void accept() {
                mHandler.sendEmptyMessage(REQUEST_PERMISSION);
            }

            @Override
            public void refused() {
                mActivity.finish();
            }
        });
        try {
            // Music is off when the isPlayMusic meta-data key, or all meta-data, is absent.
            Bundle metaData = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            mIsPlayMusic = metaData != null && metaData.getBoolean("isPlayMusic");
            System.out.println("isPlayMusic..............." + mIsPlayMusic);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //播放背景音乐
        playMusic();
    }

    private static void playMusic() {
        if (mIsPlayMusic) {
            try {
                // The track is looked up by resource name at run time. If it is missing or cannot
                // be opened, create returns null, and the resulting exception is caught, leaving
                // isMusicPaused unchanged.
                mPlayer = MediaPlayer.create(mActivity, mActivity.getResources().getIdentifier("xgame_bgm", "raw", mActivity.getPackageName()));
                mPlayer.setLooping(true);
                mPlayer.start();
                isMusicPaused = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void requestPermission() {
    	
    	// Grant and denial both continue to INIT_SDK, so the permission result never blocks setup.
    	LeyoPermissions.with(mActivity)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermission() {
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        mHandler.sendEmptyMessage(INIT_SDK);
                    }

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        mHandler.sendEmptyMessage(INIT_SDK);
                    }
                });
    }

    private static void initAd() {
        try {
            // Any exception here, including a failed version lookup, is printed, and MobAd.init is
            // then not reached.
            ver = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).versionName;
            mMobAd = MobAd.getInstance();
            mMobAd.init(mActivity, "http://203.0.113.8:8081/Admin/Api",qd,ver, new MobAdInitCallback() {
                @Override
                public void initSuccess(String sdk) {
                	mSDK = sdk;
                	Log.v(TAG, "--------->>>>>>>>>>>initSuccess mSDK........."+mSDK);
                	 //xiaomi
                    MiMobAd miMobAd = MiMobAd.getInstance();
                    miMobAd.setDebug(false);
                    miMobAd.setDebugLog(false);
                    MiVMobAd miVMobAd = MiVMobAd.getInstance();
                    // The Xiaomi ad instances are handed to MobAd only after server init succeeds.
                    // initFail leaves them unset.
                    mMobAd.setMobAdSdk(miMobAd,miVMobAd);
                 
                }

                @Override
                public void initFail() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by the interstitial, native and full-screen calls. Every handler is empty, so their
     * outcomes are ignored.
     */
    private static InterAdCallback mInterAdCallback = new InterAdCallback() {
        @Override
        public void onClick() {
        }

        @Override
        public void onClose() {

        }

        @Override
        public void onFail() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onSkip() {

        }
    };

    /**
     * MobAd decides per activity whether the full-screen video placement replaces the
     * interstitial. Otherwise the INTER_AD_1 placement is used.
     */
    public static void showInterstitialAd() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MobAd.getInstance().isShowFullScreenVideo(mActivity)) {
                        mMobAd.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", mInterAdCallback);
                    } else {
                        mMobAd.showInterstitialAd("INTER_AD_1", mInterAdCallback);
                    }
                }
            });
        }


    }

    /**
     * Same choice as showInterstitialAd, except that the fallback placement is INTER_AD_2.
     */
    public static void showNativeAd() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MobAd.getInstance().isShowFullScreenVideo(mActivity)) {
                        mMobAd.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", mInterAdCallback);
                    } else {
                        mMobAd.showInterstitialAd("INTER_AD_2", mInterAdCallback);
                    }
                }
            });
        }
    }

    public static void showFullScreenVideoAd() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMobAd.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", mInterAdCallback);
                }
            });
        }
    }

    /**
     * On completion or error, the result is forwarded to the RewardVideoCallback stored by
     * showVideoAd, if any, and then to the private hooks.
     */
    private static MixedAdCallback mixedAdCallback = new MixedAdCallback() {
        @Override
        public void videoLoad() {

        }

        @Override
        public void videoStart() {

        }

        @Override
        public void videoComplete() {
            if (mRewardVideoCallback != null) {
                mRewardVideoCallback.videoCompleted();
            }
            videoFinished();
        }

        @Override
        public void videoError(String errorMessage) {
            if (mRewardVideoCallback != null) {
                mRewardVideoCallback.videoFailed();
            }
            videoFailed();
        }

        @Override
        public void videoClick() {

        }
    };

    private static void videoFailed() {

    }

    private static void videoFinished() {

    }

    /**
     * Kept after a video ends. The no-argument showVideoAd does not clear it, so a later plain
     * video still reports to the last caller's callback.
     */
    private static RewardVideoCallback mRewardVideoCallback;

    public static void showVideoAd() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMobAd.showVideoAd("VIDEO_AD_1", mixedAdCallback);
                }
            });
        }
    }

    public static void showVideoAd(RewardVideoCallback rewardVideoCallback) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is stored on the UI thread just before the ad is requested, so
                    // it replaces any earlier one for this video.
                    mRewardVideoCallback = rewardVideoCallback;
                    mMobAd.showVideoAd("VIDEO_AD_1", mixedAdCallback);
                }
            });
        }
    }

    public static void onResume(Activity activity) {
        // isMusicPaused is set when onPause stopped a player and cleared when a player starts. A
        // fresh player is then built, because the stopped one was released.
        if (isMusicPaused && mIsPlayMusic) {
            playMusic();
        }
        PrivacyDialogUtil.onResume(activity);
        MobAd.getInstance().onResume();
        MobAd.getInstance().onUMengRusume(activity);

    }

    /**
     * onPause and onResume drive the player and MobAd's own pause and resume calls, together with
     * the analytics session hooks, from the host activity's lifecycle.
     */
    public static void onPause(Activity activity) {
        if (mPlayer != null) {
            // The stopped player is released. isMusicPaused remembers that music should resume.
            mPlayer.stop();
            mPlayer.release();
            isMusicPaused = true;
            mPlayer = null;
        }
        PrivacyDialogUtil.onPause(activity);
        MobAd.getInstance().onPause();
        MobAd.getInstance().onUMengPause(activity);
    }


    /**
     * Delegated to QdSdk, which does nothing until its onCreate has stored an activity.
     */
    public static void exit() {
    	
        QdSdk.getInstance().onExit();

    }


}

/*
 * Sets up UMeng statistics from manifest meta-data, fetches the ad backend's settings into SPUtil,
 * and passes show requests on to the attached Mi SDK objects. init must run first: it stores the
 * activity that every show uses, and its answer fills the posId_ keys that posIdToShow reads.
 * setMobAdSdk attaches the SDK objects, and onPause and onResume set and clear a flag. Any show
 * with no SDK, no activity, no stored position id, or while the flag is set never reaches an SDK
 * and calls the callback's failure method synchronously. The backend's result returns to the main
 * thread through mMainHandler.
 */
package com.vellalia.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MixedAdCallback;
import com.vellalia.base.callback.MobAdInitCallback;
import com.vellalia.base.mi.MiMobAd;
import com.vellalia.base.mi.MiVMobAd;
import com.vellalia.base.utils.SPUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The channel-independent ad layer: UMeng statistics, the ad backend's settings, and the show
 * calls that go to the attached Mi ad SDKs with the stored position id of each placement.
 */
public class MobAd {
    /**
     * Log tag shared by log and the init error; the tests match these lines by their message text.
     */
    private static final String TAG = "system.out";
    /**
     * Both the SP key and the JSON field of the backend's full-screen video switch; the stored
     * value 1 turns it on, as isShowFullScreenVideo reads it.
     */
    private static final String FULL_SCREEN_VIDEO = "fullScreenVideo";
    /**
     * Prefix of the SP keys that map an adId to its position id, e.g. adId INTER_AD_1 is stored
     * under posId_INTER_AD_1.
     */
    private static final String POS_ID = "posId_";
    /**
     * Statuses passed to log, in the order an ad goes through them: requested, loaded, shown,
     * clicked.
     */
    public static final String AD_LOG_STATUS_REQ = "REQ";
    public static final String AD_LOG_STATUS_READY = "READY";
    public static final String AD_LOG_STATUS_SHOW = "SHOW";
    public static final String AD_LOG_STATUS_CLICK = "CLICK";
    private static final MobAd instance = new MobAd();

    /**
     * Carries init's result from the worker thread onto the main thread, so the callback may touch
     * views.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by init and read by every show; while it is null every show fails at once.
     */
    private Activity mActivity;
    private MiMobAd mMiMobAd;
    private MiVMobAd mMiVMobAd;
    /**
     * Set by onPause and cleared by onResume; while true, posIdToShow returns null.
     */
    private boolean isPaused;

    public static MobAd getInstance() {
        return instance;
    }

    /**
     * Writes one info line of the form "ad log <sdk> <adId> <status>", e.g. "ad log mi INTER_AD_1
     * SHOW"; the tests look for exactly this form.
     */
    public static void log(String sdk, String adId, String status) {
        Log.i(TAG, "ad log " + sdk + " " + adId + " " + status);
    }

    /**
     * Returns null when the key is absent; any failure, including an app whose meta-data bundle is
     * null so that getString throws NullPointerException, is caught and also yields null.
     */
    private static String metaData(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app key and channel come from manifest meta-data and may be null when not set; log
     * switches UMeng's own logging.
     */
    public void initUMeng(Activity activity, boolean log) {
        UMConfigure.setLogEnabled(log);
        String appKey = metaData(activity, "UMENG_APPKEY");
        String channel = metaData(activity, "UMENG_CHANNEL");
        UMConfigure.preInit(activity, appKey, channel);
        UMConfigure.init(activity, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /**
     * Paired with onUMengPause in the activity's lifecycle so MobclickAgent can tell when the app
     * is in use.
     */
    public void onUMengRusume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public void onUMengPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    /**
     * Asks the ad backend for channel qd on a background thread and stores its answer. The
     * manifest's ad_api_url, when set, replaces url. The callback runs on the main thread.
     */
    public void init(final Activity activity, String url, String qd, String ver, final MobAdInitCallback callback) {
        // Stored before the request starts, so shows work even if the backend fails; they then use
        // whatever position ids SPUtil kept from an earlier answer.
        mActivity = activity;
        String apiUrl = metaData(activity, "ad_api_url");
        final String address = (apiUrl == null || apiUrl.isEmpty() ? url : apiUrl) + "?qd=" + qd + "&ver=" + ver;
        // Android forbids network I/O on the main thread, so the request runs on a plain thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the whole answer was parsed and stored; null is reported as
                // initFail.
                String sdk = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 leaves sdk null.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole body as one token; an empty body throws and is caught below.
                        JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                        // A missing or mistyped field throws JSONException, caught below; the keys
                        // written before that point stay stored.
                        String name = json.getString("sdk");
                        // Banner settings are keyed by the sdk name, e.g. mBanners_mi and
                        // bannerCount_mi, so each SDK keeps its own.
                        SPUtil.setStringSP(activity, "mBanners_" + name, json.getJSONArray("mBanners").toString());
                        SPUtil.setIntSP(activity, "bannerCount_" + name, json.getInt("bannerCount"));
                        SPUtil.setIntSP(activity, FULL_SCREEN_VIDEO, json.getInt(FULL_SCREEN_VIDEO));
                        JSONObject ads = json.getJSONObject("ads");
                        // Each entry of ads maps an adId to its position id; entries from earlier
                        // answers that this one lacks are not removed.
                        for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
                            String adId = keys.next();
                            SPUtil.setStringSP(activity, POS_ID + adId, ads.getString(adId));
                        }
                        // Set only after every write, so a success means all settings were stored.
                        sdk = name;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "ad backend init failed", e);
                }
                // The inner Runnable needs an effectively final copy of sdk.
                final String result = sdk;
                // The callback runs on the main looper after the values were written.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.initFail();
                        } else {
                            callback.initSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Either may be null, which makes the shows that use it fail at once; interstitials use
     * miMobAd, and both video kinds use miVMobAd.
     */
    public void setMobAdSdk(MiMobAd miMobAd, MiVMobAd miVMobAd) {
        mMiMobAd = miMobAd;
        mMiVMobAd = miVMobAd;
    }

    /**
     * True only when the backend sent fullScreenVideo 1; before any init the SP default 0 gives
     * false.
     */
    public boolean isShowFullScreenVideo(Activity activity) {
        return SPUtil.getIntSP(activity, FULL_SCREEN_VIDEO) == 1;
    }

    /**
     * Stored under adType_<type>, e.g. type banner gives the key adType_banner.
     */
    public void setAdType(Activity activity, String type, int value) {
        SPUtil.setIntSP(activity, "adType_" + type, value);
    }

    /**
     * The stored position id of adId, or null when no SDK is attached, there is none, or the game
     * is paused: an ad can't be shown then.
     */
    private String posIdToShow(Object sdk, String adId) {
        // sdk is only checked for null here; the caller then calls the same object.
        if (sdk == null || mActivity == null || isPaused) {
            return null;
        }
        // SPUtil returns "" for a key never stored, and that is mapped to null.
        String posId = SPUtil.getStringSP(mActivity, POS_ID + adId);
        return posId.isEmpty() ? null : posId;
    }

    /**
     * With no position id, onFail is called synchronously; otherwise the result arrives later from
     * the SDK's listener.
     */
    public void showInterstitialAd(String adId, InterAdCallback callback) {
        String posId = posIdToShow(mMiMobAd, adId);
        if (posId == null) {
            callback.onFail();
        } else {
            mMiMobAd.showInterstitialAd(mActivity, posId, adId, callback);
        }
    }

    /**
     * Same rules as showInterstitialAd, but with the video SDK object.
     */
    public void showFullScreenVideoAd(String adId, InterAdCallback callback) {
        String posId = posIdToShow(mMiVMobAd, adId);
        if (posId == null) {
            callback.onFail();
        } else {
            mMiVMobAd.showFullScreenVideoAd(mActivity, posId, adId, callback);
        }
    }

    /**
     * The message names all three reasons because posIdToShow does not say which one applied.
     */
    public void showVideoAd(String adId, MixedAdCallback callback) {
        String posId = posIdToShow(mMiVMobAd, adId);
        if (posId == null) {
            callback.videoError("no ad sdk, no position id for " + adId + " or the game is paused");
        } else {
            mMiVMobAd.showVideoAd(mActivity, posId, adId, callback);
        }
    }

    /**
     * Only new shows are blocked; an ad already loading or on screen goes on.
     */
    public void onPause() {
        isPaused = true;
    }

    public void onResume() {
        isPaused = false;
    }
}

/*
 * Shows Xiaomi mediation template banner ads in an Activity, each in a newly inflated overlay
 * added on top of the content. showNativeTempleteBanner stores the caller's settings and calls
 * showMoreBanner, which reads the stored list of position ids and loads the first one through
 * loadCommonBanner; the handler loads later positions, one step per delayed message. Each load
 * inflates a new view with initView and requests an ad into its container. On success,
 * showCommonBanner displays the ad and passes show, click and failure events to the
 * BannerAdCallback and MobAd.log. closeView removes the newest view, destroys its ad and clears
 * pending handler messages.
 */
package com.vellalia.base.mi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellalia.base.MobAd;
import com.vellalia.base.callback.BannerAdCallback;
import com.vellalia.base.utils.ResourceUtil;
import com.vellalia.base.utils.SPUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMoreNativeTempleteBannerAd {

    /**
     * Log tag shared by every Log call in this class.
     */
    private String TAG = "system.out";
    private MMAdTemplate mMmAdTemplate;
    private MMTemplateAd mMMTemplateAd;
    private Activity mActivity;

    private View adView;
    private ViewGroup mAd_container;
    private ImageView mCloseView;
    private int mScreenWidth,mScreenHeight;
    /**
     * The default "landscape" stays only when the constructor's meta-data lookup throws before
     * reassigning it; mScreenWidth then also stays 0.
     */
    private String orientation = "landscape";
    private String mPosId;
    /**
     * Overwritten on each load as "BANNER_AD_" plus the banner number, and read by the listeners
     * to tag their logs.
     */
    private String mAdId = "BANNER_AD_1";
    private boolean isOnlyOne;
    /**
     * Parsed once from preferences and kept for the life of this object; index n holds the
     * position id used by banner n+1.
     */
    private List<String> bannerPosId;
    private BannerAdCallback mBannerAdCallback;
    /**
     * Compared against the next banner number to decide whether another handler message is
     * scheduled.
     */
    private int mBannerCount;
    /**
     * Delay in milliseconds between successive banner loads.
     */
    private long delayTimes = 3000;

    @SuppressLint("HandlerLeak")
    private Handler mBannerHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message n loads bannerPosId.get(n) as banner n+1, and queues message n+1 after
            // delayTimes while mBannerCount exceeds n+1. With mBannerCount 3, message 1 loads
            // banner 2 and queues message 2, which loads banner 3 and stops. A list shorter than
            // mBannerCount makes get throw IndexOutOfBoundsException.
            switch (msg.what) {
                case 1:
                    loadCommonBanner(bannerPosId.get(1),2);
                    if (mBannerCount > 2){
                        mBannerHandle.sendEmptyMessageDelayed(2,delayTimes);
                    }
                    break;
                case 2:
                    loadCommonBanner(bannerPosId.get(2),3);
                    if (mBannerCount > 3){
                        mBannerHandle.sendEmptyMessageDelayed(3,delayTimes);
                    }
                    break;
                case 3:
                    loadCommonBanner(bannerPosId.get(3),4);
                    if (mBannerCount > 4){
                        mBannerHandle.sendEmptyMessageDelayed(4,delayTimes);
                    }
                    break;
                case 4:
                    loadCommonBanner(bannerPosId.get(4),5);
                    break;
                // No case here queues message 5; it closes the view only when some caller sends
                // it.
                case 5:
                    closeView();
                    break;
            }
        }
    };

    public MiMoreNativeTempleteBannerAd(Activity mActivity){

        this.mActivity = mActivity;

        try {
            // A NameNotFoundException also skips the screen-size read, leaving both dimensions at
            // 0.
            Bundle metaData = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String location = metaData == null ? null : metaData.getString("banner_location");
            // Any value other than "top", including a missing key or no meta-data, selects "portrait": a
            // wrap-content banner at the bottom. "top" gives a half-width banner at the top.
            if (!"top".equals(location)){
                orientation = "portrait";
            }

            DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
            // Full width in pixels; initView halves it for the top layout, so a screen 1080 pixels
            // wide gets a 540-pixel banner.
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Padding in pixels applied to every side of the ad container before each load.
     */
    private int mSize = 0;
    private void initBanner(){
        if (MiMobAd.isDebug){
            mPosId = "YOUR_TEST_POS_ID";
        }

        mMmAdTemplate = new MMAdTemplate(mActivity,mPosId);
        mMmAdTemplate.onCreate();
    }

    /**
     * Stores the caller's settings, then starts loading from the stored position list. Each load
     * builds its own banner view.
     */
    public void showNativeTempleteBanner(String posId, String adId, boolean onlyOne, BannerAdCallback bannerCallback) {
        this.mPosId = posId;
        this.mAdId = adId;
        this.isOnlyOne = onlyOne;
        mBannerAdCallback = bannerCallback;

        showMoreBanner();
    }

    private void showMoreBanner(){
        if (bannerPosId == null){
            bannerPosId = new ArrayList<>();
            try{
                // The stored value is a JSON array of objects with a "posId" key:
                // [{"posId":"a"},{"posId":"b"}] yields ["a","b"]. On any parse error the list
                // keeps what was added so far, possibly nothing, and get(0) below then throws.
                JSONArray jsonArray = new JSONArray(SPUtil.getStringSP(mActivity,"mBanners_"+MiMobAd.SDK));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    bannerPosId.add(jsonObject.getString("posId"));
                }

                Log.v(TAG,"----------->>>>>>>>>>mi native templete bannerPosId.........."+bannerPosId);

            } catch (Exception e){
                System.out.println("oppo get banner posId error");
                e.printStackTrace();
            }
        }

        mBannerCount = SPUtil.getIntSP(mActivity,"bannerCount_"+MiMobAd.SDK);

        if (isOnlyOne) mBannerCount = 1;
        // Sets the count to 1 whatever the preference or isOnlyOne gave, so the check below queues
        // no handler message.
        mBannerCount = 1;
        Log.v(TAG,"----------->>>>>>>>>>mi native templete mBannerCount........... "+mBannerCount);

        loadCommonBanner(bannerPosId.get(0),1);
        if (mBannerCount > 1){
            mBannerHandle.sendEmptyMessageDelayed(1,delayTimes);
        }
    }

    /**
     * 刷新
     */
    private void loadCommonBanner(String posId, int bannerNum) {
        // Each call adds a new overlay to the Activity; adView and mAd_container then point to the
        // newest one, which is the only one closeView can remove.
        initView();
        mPosId = posId;

        if (MiMobAd.isDebug){
            mPosId = "YOUR_TEST_POS_ID";
        }

        mAdId = "BANNER_AD_"+bannerNum;
        Log.i(TAG,"------------->>>>>>>>>>>mi native templete loadCommonBanner "+mAdId+"........... "+mPosId);
        // A new MMAdTemplate is created for each load, replacing the field's previous reference.
        mMmAdTemplate = new MMAdTemplate(mActivity,mPosId);
        mMmAdTemplate.onCreate();

        MMAdConfig mmAdConfig = new MMAdConfig();
        // Requested image size passed to the SDK: 1080 wide by 1920 high.
        mmAdConfig.imageHeight = 1920;
        mmAdConfig.imageWidth = 1080;
        mAd_container.setPadding(mSize, mSize, mSize, mSize);
        mmAdConfig.setTemplateContainer(mAd_container);

        MobAd.log(MiMobAd.SDK,mAdId,MobAd.AD_LOG_STATUS_REQ);
        // The listener reads mAdId when the callback runs, so if another load has started by then,
        // the logs carry the newer banner's id.
        mMmAdTemplate.load(mmAdConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                Log.i(TAG,"------->>>>>>>>mi loadCommonBanner onTemplateAdLoaded........... "+list);
                MobAd.log(MiMobAd.SDK,mAdId,MobAd.AD_LOG_STATUS_READY);
                // Only the first ad in the list is shown; an empty non-null list makes get(0)
                // throw.
                if (list != null) {
                    showCommonBanner(list.get(0));
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                Log.e(TAG,"------->>>>>>>>mi loadCommonBanner onTemplateAdLoadError........... "+mmAdError);
                // For this one external error code, the "banner" ad type is also switched through
                // MobAd.setAdType before the failure is reported.
                if ("300215".equals(mmAdError.externalErrorCode)){
                    MobAd.getInstance().setAdType(mActivity,"banner",1);
                }

                if (mBannerAdCallback != null){
                    mBannerAdCallback.onBannerFailed();
                }
            }
        });
    }

    /**
     * 展示模板广告
     *
     */
    private void showCommonBanner(MMTemplateAd mmTemplateAd) {
        // Kept so closeView can destroy the most recently shown ad.
        mMMTemplateAd = mmTemplateAd;
        mmTemplateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG,"------->>>>>>>>mi native templete banner onAdLoaded........... "+mAdId);
            }

            @Override
            public void onAdShow() {
                Log.i(TAG,"------->>>>>>>>mi native templete banner onAdShow........... "+mAdId);
                // Show and click events go to both the callback and MobAd.log. Render failure
                // reaches only the callback, and errors after showAd are only logged.
                if (mBannerAdCallback != null){
                    mBannerAdCallback.onBannerShow();
                }
                MobAd.log(MiMobAd.SDK,mAdId,MobAd.AD_LOG_STATUS_SHOW);
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG,"------->>>>>>>>mi native templete banner onAdClicked........... "+mAdId);

                if (mBannerAdCallback != null){
                    mBannerAdCallback.onBannerClick();
                }
                MobAd.log(MiMobAd.SDK,mAdId,MobAd.AD_LOG_STATUS_CLICK);
            }

            @Override
            public void onAdDismissed() {
                Log.i(TAG,"------->>>>>>>>mi native templete banner onAdDismissed........... "+mAdId);
            }

            @Override
            public void onAdRenderFailed() {
                Log.i(TAG,"------->>>>>>>>mi native templete banner onAdRenderFailed........... " +mAdId);
                if (mBannerAdCallback != null){
                    mBannerAdCallback.onBannerFailed();
                }
            }

            @Override
            public void onError(MMAdError mmAdError) {
                Log.e(TAG,"------->>>>>>>>mi native templete banner "+mAdId+" onError........... "+mmAdError);
            }
        });
    }

    private void initView(){
        // Layout and view ids are looked up by name at runtime, so resources with these exact
        // names must exist in the host app.
        int bannerLayoutID = ResourceUtil.getLayoutId(mActivity, "mi_native_templete_banner");
        int containerId =ResourceUtil.getId(mActivity, "navtive_template_banner_container");

        adView = mActivity.getLayoutInflater().inflate(bannerLayoutID,null);

        FrameLayout.LayoutParams params;
        // "portrait" gives a wrap-content banner centred at the bottom; otherwise the banner is
        // half the screen width, centred at the top.
        if ("portrait".equals(orientation)){
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            params = new FrameLayout.LayoutParams(mScreenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        mActivity.addContentView(adView,params);

        mAd_container = adView.findViewById(containerId);
        int closeId =ResourceUtil.getId(mActivity, "close_iv");
        mCloseView = adView.findViewById(closeId);
        // The close button calls closeView, which removes this view and stops further scheduled
        // loads.
        mCloseView.setVisibility(View.VISIBLE);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });
    }

    public void closeView(){
        // Posted to the UI thread so that it can be called from the handler or from any other
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    mCloseView.setVisibility(View.GONE);
                    ViewGroup viewGroup = (ViewGroup) adView.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(adView);
                        // Pending handler messages are cleared only when the view still had a
                        // parent, so a detached view leaves scheduled loads queued.
                        if (mBannerHandle != null){
                            mBannerHandle.removeCallbacksAndMessages(null);
                        }
                    }
                    // Clearing the references makes a repeated call take the else branch and only
                    // log.
                    adView = null;
                    mCloseView = null;
                    if (mMMTemplateAd != null){
                        mMMTemplateAd.destroy();
                    }
                    Log.v(TAG, "------->>>>>>>>closeView........... ");
                } else {
                    Log.v(TAG,"------->>>>>>>>closeView adView is null........... ");
                }
            }
        });
    }

}

/*
 * End-to-end Robolectric tests that drive GameActivity the way a player would: privacy dialog,
 * permission prompt, login and real-name checks, UMeng, backend init, music, ads and exit. An
 * HttpServer from AdServer answers as the ad backend on port 8081 from files under stubs/server,
 * for the whole class. Tests wait on log lines and on the main looper; waitFor alternates sleeping
 * with idling the looper so that the init thread's posted result gets to run. startAndAccept takes
 * a game to the point where the backend answered with sdk mi, and most tests begin there.
 */
package com.vellalia.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;
import com.vellalia.base.MobAd;
import com.vellalia.base.callback.BannerAdCallback;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MobAdInitCallback;
import com.vellalia.base.mi.MiMoreNativeTempleteBannerAd;
import com.vellalia.base.utils.SPUtil;
import com.vellalia.gamex.AdShow;
import com.vellalia.gamex.QdSdk;
import com.vellalia.reward.RewardVideoCallback;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AdServer;

/** The example game run as a player would, with the ad backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Shared by all tests; started once before them and stopped once after.
     */
    private static HttpServer backend;
    /**
     * Every MediaPlayer created during a test, in creation order; the last one is the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Callback calls recorded in order, so tests can check both which calls came and their
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 8081 is also the one the backend-failure test addresses directly.
        backend = AdServer.start(8081, Paths.get("stubs/server"));
    }

    @AfterClass
    public static void stopBackend() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        backend.stop(0);
    }

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration and no preparation delay, so players can
        // be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps each player as it is created, so tests can inspect the music player the game made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void idle() {
        // Runs everything already posted to the main looper, such as MobAd's init result or a
        // dialog's click handling.
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more so that a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String text) {
        // Matches by substring over every log line written since the last ShadowLog.clear.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Clicks a button of the newest dialog; button is one of the DialogInterface.BUTTON_
     * constants.
     */
    private static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling makes the click's posted effects run before the test goes on.
        idle();
    }

    private static GameActivity start() {
        // setup runs the activity through create, start and resume, so the privacy dialog is
        // already up when this returns.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Starts the game, accepts privacy, denies the permission and waits for the ad backend. */
    private static GameActivity startAndAccept() throws InterruptedException {
        GameActivity activity = start();
        // Accepting privacy is what leads to the READ_PHONE_STATE request checked next.
        tap(DialogInterface.BUTTON_POSITIVE);
        // The shadow activity records the system permission request as an activity started for
        // result, so it can be answered like any other result.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        // Answers READ_PHONE_STATE with PERMISSION_DENIED; the game must still go on to sign-in
        // and the backend, as the wait below requires.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
        // The init thread talks to the backend over a real socket, so the test has to poll.
        waitFor(() -> logged("initSuccess mSDK.........mi"));
        return activity;
    }

    /** The full-screen ad that show puts up: clicked, then closed; MobAd logs each step of adId. */
    private static void showClickAndClose(Runnable show, String adId) {
        // Clearing first means the status checks below see only this show's log lines.
        ShadowLog.clear();
        show.run();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        // Child 1 of the ad layout is clicked, then child 0, after which the dialog must be gone;
        // the CLICK line confirms that the first tap counted.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        layout.getChildAt(0).performClick();
        assertFalse(ad.isShowing());
        // A close gets no log status, so only these four are checked.
        for (String status : new String[]{"REQ", "READY", "SHOW", "CLICK"}) {
            assertTrue(status, logged("ad log mi " + adId + " " + status));
        }
    }

    @Test
    public void acceptedPrivacyRunsPermissionSignInUMengAndAds() throws Exception {
        startAndAccept();
        // The key and channel come from the test application's manifest meta-data.
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        assertEquals("mi", UMConfigure.sChannel);
        assertTrue(logged("miLogin 登录成功"));
        assertTrue(logged("realNameVerify onSuccess"));
        ShadowLog.clear();
        // With the app now targeting API 22 and consent already stored, a second start must reach
        // backend init again without any tap.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 22;
        start();
        waitFor(() -> logged("initSuccess mSDK.........mi"));
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        // Reflection sets a private static field to null, so the class behaves as if its process
        // had just started.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void privacyDialogWaitsWhilePausedAndRefusingFinishes() throws Exception {
        // A new process: nothing is set up before the player accepts.
        clearStatic(AdShow.class, "mMobAd");
        clearStatic(QdSdk.class, "mActivity");
        // MobAd is a singleton that earlier tests filled, so its SDK objects are detached too.
        MobAd.getInstance().setMobAdSdk(null, null);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Before privacy is accepted nothing is set up: the reward video must fail synchronously,
        // and exit must add no dialog, since the latest one is still the privacy dialog.
        AdShow.showVideoAd(new RewardVideoCallback() {
            public void videoCompleted() {}
            public void videoFailed() {
                events.add("video failed");
            }
        });
        AdShow.exit();
        assertEquals(Arrays.asList("video failed"), events);
        Dialog privacy = ShadowDialog.getLatestDialog();
        game.pause();
        assertFalse(privacy.isShowing());
        game.resume();
        assertTrue(privacy.isShowing());
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void storedConsentSkipsTheDialogAndGrantedPermissionGoesOn() throws Exception {
        startAndAccept();
        // Reset so that the assertNull below sees only dialogs from the second start.
        ShadowDialog.reset();
        ShadowLog.clear();
        // With consent stored and the permission granted, a new start opens no dialog at all and
        // still reaches backend init.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> logged("initSuccess mSDK.........mi"));
    }

    @Test
    public void failedLoginAndRealNameShowTheTipAndConfirmRetries() throws Exception {
        // The next login returns code -12 and the next real-name check fails, so each one shows
        // its retry prompt.
        MiCommplatform.getInstance().setNextLoginCode(-12);
        MiCommplatform.getInstance().setNextRealNameSuccess(false);
        startAndAccept();
        assertEquals("登录后才能正常进入游戏,是否继续?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Confirming a prompt retries the step; the retried real-name check must succeed, as the
        // last assert shows.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("实名认证后才能正常进入游戏,是否继续?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("realNameVerify onSuccess"));
    }

    @Test
    public void musicLoopsStopsOnPauseAndPlaysOnResume() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The music resource must exist in the package for the game to play it.
        assertNotEquals(0, game.get().getResources().getIdentifier("xgame_bgm", "raw", game.get().getPackageName()));
        // The newest player is the music player; after setup it must be playing and looping.
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue(music.isPlaying() && music.isLooping());
        game.pause();
        assertFalse(music.isPlaying());
        game.resume();
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The activity is recreated, then started again without any meta-data: one player plays.
        game.pause();
        start();
        // With the meta-data bundle removed, MobAd.metaData reads null for every key; this start
        // must not throw.
        shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(game.get().getPackageName()).applicationInfo.metaData = null;
        start();
        // Across the paused first game and both new starts, exactly one player may be playing.
        assertEquals(1, players.stream().filter(MediaPlayer::isPlaying).count());
    }

    @Test
    public void interstitialNativeAndFullScreenAdsShow() throws Exception {
        GameActivity activity = startAndAccept();
        // Each show must log under its placement's adId; INTER_AD_2 comes from showNativeAd.
        showClickAndClose(AdShow::showInterstitialAd, "INTER_AD_1");
        showClickAndClose(AdShow::showNativeAd, "INTER_AD_2");
        showClickAndClose(AdShow::showFullScreenVideoAd, "FULLSCREENVIDEO_AD_1");
        // With the backend's full-screen switch set to 1, showInterstitialAd must show the
        // full-screen video placement instead, as the logged adId proves.
        SPUtil.setIntSP(activity, "fullScreenVideo", 1);
        showClickAndClose(AdShow::showInterstitialAd, "FULLSCREENVIDEO_AD_1");
    }

    @Test
    public void rewardVideoCallsCompletedOrFailed() throws Exception {
        startAndAccept();
        RewardVideoCallback reward = new RewardVideoCallback() {
            @Override
            public void videoCompleted() {
                events.add("completed");
            }

            @Override
            public void videoFailed() {
                events.add("failed");
            }
        };
        // Closing the reward video counts as completed through MiVMobAd's adapter.
        showClickAndClose(() -> AdShow.showVideoAd(reward), "VIDEO_AD_1");
        // nextLoadError makes the next load fail, which must reach videoFailed.
        MMAdError.nextLoadError = new MMAdError("40001", "no fill");
        AdShow.showVideoAd(reward);
        idle();
        assertEquals(Arrays.asList("completed", "failed"), events);
    }

    @Test
    public void exitConfirmFinishesAndEndsTheProcess() throws Exception {
        GameActivity activity = startAndAccept();
        // Back opens the exit dialog: its negative button must leave the game running, and its
        // positive one must finish it and kill the process.
        activity.onBackPressed();
        idle();
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void mobAdFailsAtOnceWithoutSdkPositionOrWhilePausedAndOnBackendFailure() throws Exception {
        GameActivity activity = startAndAccept();
        MobAd mobAd = MobAd.getInstance();
        InterAdCallback interstitial = new InterAdCallback() {
            public void onClick() {}
            public void onClose() {}
            public void onFail() {
                events.add("fail");
            }
            public void onShow() {}
            public void onSkip() {}
        };
        // Four immediate failures are expected, in order: an unknown adId, a show while paused, a
        // full-screen video with no SDK, and a reward video with no SDK.
        mobAd.showInterstitialAd("NO_SUCH_AD", interstitial);
        mobAd.onPause();
        mobAd.showInterstitialAd("INTER_AD_1", interstitial);
        mobAd.onResume();
        mobAd.setMobAdSdk(null, null);
        mobAd.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", interstitial);
        AdShow.showVideoAd(new RewardVideoCallback() {
            public void videoCompleted() {}
            public void videoFailed() {
                events.add("video failed");
            }
        });
        idle();
        // For the unknown channel the backend gives no usable answer, so initFail must arrive on
        // the main thread.
        mobAd.init(activity, "http://127.0.0.1:8081/Admin/Api", "unknown", "1.0", new MobAdInitCallback() {
            public void initSuccess(String sdk) {}
            public void initFail() {
                events.add("init failed");
            }
        });
        waitFor(() -> events.contains("init failed"));
        assertEquals(Arrays.asList("fail", "fail", "fail", "video failed", "init failed"), events);
        // None of these shows reached an SDK, so no REQ line was written.
        assertFalse(logged("ad log mi"));
    }

    @Test
    public void bannerShowsTheFirstStoredPositionClicksClosesAndReportsErrors() throws Exception {
        GameActivity activity = startAndAccept();
        BannerAdCallback callback = new BannerAdCallback() {
            public void onBannerShow() {
                events.add("show");
            }
            public void onBannerClick() {
                events.add("click");
            }
            public void onBannerFailed() {
                events.add("failed");
            }
        };
        // The banner must become the only child of the activity's content, centered at the bottom
        // and wrap-content wide.
        new MiMoreNativeTempleteBannerAd(activity).showNativeTempleteBanner("", "BANNER_AD_1", true, callback);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        View banner = content.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        // The log line names the position id picked for BANNER_AD_1.
        assertTrue(logged("loadCommonBanner BANNER_AD_1........... mi_banner_1"));
        ViewGroup container = banner.findViewById(activity.getResources().getIdentifier("navtive_template_banner_container", "id", activity.getPackageName()));
        container.getChildAt(0).performClick();
        // The close button removes the banner from the content.
        banner.findViewById(activity.getResources().getIdentifier("close_iv", "id", activity.getPackageName())).performClick();
        idle();
        assertEquals(0, content.getChildCount());
        // A failed load must report onBannerFailed without any show or click.
        MMAdError.nextLoadError = new MMAdError("300215", "no fill");
        new MiMoreNativeTempleteBannerAd(activity).showNativeTempleteBanner("", "BANNER_AD_1", true, callback);
        assertEquals(Arrays.asList("show", "click", "failed"), events);
        // Showing a banner records adType_banner as 1.
        assertEquals(1, SPUtil.getIntSP(activity, "adType_banner"));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        // Building the banner with the manifest meta-data gone must not throw.
        new MiMoreNativeTempleteBannerAd(activity);
    }
}

/*
 * Drives TapjoyAd through real MainActivity lifecycles under Robolectric, advancing the main
 * looper's virtual clock with idle so that delayed connect retries and ad loads run. Each test
 * judges the result only from ShadowLog: count gives how often a text occurs, and assertInOrder
 * checks that texts occur in sequence. TapjoyAd, Protocol and Tapjoy keep static state, so reset
 * clears it before every test. Reset also sets the placement ids as system properties, which is
 * where config values are read from in this build.
 */
package com.seltenix.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job of TapjoyAd, started from MainActivity; what the game and analytics receive is read
 * from the log that the stand-ins write.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyAdTest
{
    /**
     * Prefix of the line that Tapjoy.connect logs, so counting it counts connect attempts whatever
     * key is used.
     */
    private static final String CONNECT = "Tapjoy: connect ";

    @Before
    public void reset() throws Exception
    {
        // TapjoyAd's state is static and outlives a test
        field(TapjoyAd.class, "videoPlacement").set(null, null);
        field(TapjoyAd.class, "fullscreenPlacement").set(null, null);
        // Without this, a later test would see the SDK as already connected before its own
        // connect.
        field(Tapjoy.class, "connected").set(null, false);
        TapjoyAd.setLoadingfailNum(0);
        TapjoyAd.setAdLodingTryCount(3);
        Protocol.isFullscreenHasReady = false;
        System.clearProperty("TapJoy_app_id");
        System.setProperty("TapJoy_video_id", "video");
        System.setProperty("TapJoy_fullscreen_id", "fullscreen");
    }

    @Test
    public void startHandsProtocolTheAppConnectsAndForwardsStartAndStop()
    {
        start().pause().stop();
        assertEquals("com.seltenix.advertisement", Protocol.packagename);
        assertNotNull(Protocol.resources);
        assertInOrder("onAdSdkInitStart[Tapjoy]", CONNECT + "your-tapjoy-app-id", "Tapjoy: onActivityStart",
                "Tapjoy: onActivityStop");
    }

    @Test
    public void remoteAppIdComesFirstAndAConnectedSdkIsNotConnectedAgain()
    {
        // The config value is expected to win over the app's own id, and the explicit second init
        // must add no connect line because Tapjoy is already connected.
        System.setProperty("TapJoy_app_id", "remote-id");
        MainActivity activity = start().get();
        TapjoyAd.init(activity);
        assertEquals(1, count(CONNECT));
        assertEquals(1, count(CONNECT + "remote-id"));
    }

    @Test
    public void nothingConnectsWithoutAnAppId()
    {
        // The Activity is only built, not created, so onCreate never fills Protocol, and init is
        // called by hand.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class);
        Protocol.resources = RuntimeEnvironment.getApplication().getResources();
        // The framework package holds none of the app's named strings, so the resource lookup of
        // an app id finds nothing.
        Protocol.packagename = "android";
        TapjoyAd.init(game.get());
        // Five seconds covers the first retry and load delays seen in the other tests, yet no
        // connect is expected.
        idle(5000);
        assertEquals(0, count(CONNECT));
        assertEquals(0, count("onAdSdkInitStart"));
    }

    @Test
    public void failedConnectIsRetriedEverySecondUntilTheNetworkIsBack()
    {
        ConnectivityManager network = network();
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, connect reports failure; online is kept so it can be restored
        // later.
        shadowOf(network).setActiveNetworkInfo(null);
        start();
        idle(1000);
        // The connect from start fails, and one retry a second later also fails, giving 2 lines.
        assertEquals(2, count(CONNECT));
        shadowOf(network).setActiveNetworkInfo(online);
        idle(1000);
        idle(1000);
        // The first retry after the network returns connects (3 lines), and the further second
        // adds none, so retries are expected to stop once connected.
        assertEquals(3, count(CONNECT));
        assertTrue(Tapjoy.isConnected());
    }

    @Test
    public void videoLoadsFiveSecondsAfterConnect()
    {
        start();
        idle(4000);
        assertEquals(0, count("onVideoAdReceive"));
        // At 4 s there is no video; at 5 s the load runs and is answered before it returns, so
        // found, loaded and received appear in that order.
        idle(1000);
        assertInOrder("A_Tapjoy_VideoAd_OnAdFound", "A_Tapjoy_VideoAd_onAdLoaded", "onVideoAdReceive[Tapjoy]");
        assertTrue(TapjoyAd.isTapjoyVideoHasReady());
    }

    @Test
    public void videoLoadWithNoConnectionReconnectsInstead() throws Exception
    {
        start();
        // Clearing the flag after connect makes the 5 s video load find no connection, and a
        // second connect is expected in place of a load.
        field(Tapjoy.class, "connected").set(null, false);
        idle(5000);
        assertEquals(2, count(CONNECT));
        assertEquals(0, count("onVideoAdReceive"));
    }

    @Test
    public void fullscreenLoadsAfter45SecondsAndSetsTheSharedFlag()
    {
        start();
        idle(44000);
        assertFalse(Protocol.isFullscreenHasReady);
        // The full-screen load is due 45 s after start: the shared flag is still false at 44 s and
        // is set at 45 s.
        idle(1000);
        assertTrue(Protocol.isFullscreenHasReady);
        assertInOrder("A_Tapjoy_FullScreenAd_OnAdFound", "A_Tapjoy_FullScreenAd_OnAdReceived",
                "onFullscreenAdReceive[Tapjoy]");
    }

    @Test
    public void shownVideoIsRewardedHiddenAndLoadedAgain()
    {
        start();
        idle(5000);
        assertTrue(TapjoyAd.isTapjoyVideoCanShow());
        TapjoyAd.showTapjoyVideo();
        // showContent runs show, reward and dismiss synchronously, so the whole sequence is
        // already logged when showTapjoyVideo returns, with the reward completed before the hide.
        assertInOrder("A_Tapjoy_VideoAd_onAdOpened", "onVideoAdDisplayed[Tapjoy]", "A_Tapjoy_VideoAd_onVideoCompleted",
                "onVideoCompleted[]", "action request completed", "onVideoAdHidden[Tapjoy]", "A_Tapjoy_VideoAd_onAdClosed");
        assertFalse(TapjoyAd.isTapjoyVideoCanShow());
        idle(5000);
        // A reload is expected 5 s after the close, which makes two receives in total.
        assertEquals(2, count("onVideoAdReceive"));
    }

    @Test
    public void shownFullscreenIsClosedAndLoadedAgain()
    {
        start();
        idle(45000);
        assertTrue(TapjoyAd.isTapjoyFullscreenCanShow());
        TapjoyAd.showTapjoyFullscreen();
        assertInOrder("A_Tapjoy_FullScreenAd_adDisplayed", "onFullscreenAdOpen[Tapjoy]", "A_Tapjoy_FullScreenAd_onClosed",
                "onFullscreenAdClose[Tapjoy]");
        assertFalse(TapjoyAd.isTapjoyFullscreenCanShow());
        // Another 45 s brings the second full-screen load.
        idle(45000);
        assertEquals(2, count("onFullscreenAdReceive"));
    }

    @Test
    public void showingWhenNothingIsReadyDoesNothing()
    {
        // Called before start, when no placement exists, these calls must neither throw nor show
        // anything.
        TapjoyAd.showTapjoyVideo();
        TapjoyAd.showTapjoyFullscreen();
        start();
        assertFalse(TapjoyAd.isTapjoyVideoCanShow());
        assertFalse(TapjoyAd.isTapjoyFullscreenCanShow());
        // After start but before any load delay has passed, nothing is ready, so both shows are
        // ignored.
        TapjoyAd.showTapjoyVideo();
        TapjoyAd.showTapjoyFullscreen();
        assertEquals(0, count("onVideoAdDisplayed") + count("onFullscreenAdOpen"));
    }

    @Test
    public void failedVideoLoadsReloadWithNoLimit()
    {
        start();
        // The network goes away after the connect, so each load fails with code -1.
        shadowOf(network()).setActiveNetworkInfo(null);
        idle(6 * 5000);
        // Loads at 5, 10, 15, 20, 25 and 30 s each fail, giving six failures, which shows the
        // video reload has no limit.
        assertEquals(6, count("onVideoAdLoadFail[Tapjoy, -1]"));
        assertEquals(6, count("A_Tapjoy_VideoAd_onAdLoadError no network connection"));
    }

    @Test
    public void failedFullscreenLoadsStopPastTheTryCountUntilTheCountIsLowered()
    {
        TapjoyAd.setAdLodingTryCount(1);
        start();
        shadowOf(network()).setActiveNetworkInfo(null);
        idle(4 * 45000);
        // With a try count of 1, only the loads at 45 s and 90 s fail within 180 s, and the fail
        // count stops at 2, one past the try count.
        assertEquals(2, count("onFullscreenAdLoadFail[Tapjoy, -1]"));
        assertEquals(2, count("A_Tapjoy_FullScreenAd_onAdLoadError"));
        assertEquals(2, TapjoyAd.getLoadingfailNum());
        TapjoyAd.setLoadingfailNum(0);
        // Zeroing the count and loading by hand starts the loads again, and a third failure is
        // expected within the next 45 s.
        TapjoyAd.loadTapjoyFullscreen();
        idle(45000);
        assertEquals(3, count("onFullscreenAdLoadFail"));
    }

    @Test
    public void purchaseRequestReachesAnalyticsWithItsProductId() throws Exception
    {
        start();
        // The private listener is fetched by reflection and called directly, because showContent
        // never raises a purchase request.
        TJPlacementListener listener = (TJPlacementListener) field(TapjoyAd.class, "placementListener").get(null);
        listener.onPurchaseRequest((TJPlacement) field(TapjoyAd.class, "videoPlacement").get(null), new TJActionRequest(), "gems");
        listener.onPurchaseRequest((TJPlacement) field(TapjoyAd.class, "fullscreenPlacement").get(null), new TJActionRequest(), "coins");
        // Analytics is expected to get the product id on a line named for the placement it came
        // from.
        assertInOrder("I_Tapjoy_VideoAd_OnRequestPurchase gems", "I_Tapjoy_FullScreenAd_OnRequestPurchase coins");
    }

    @Test
    public void rewardRequestOfAnyPlacementIsCompleted() throws Exception
    {
        start();
        TJPlacementListener listener = (TJPlacementListener) field(TapjoyAd.class, "placementListener").get(null);
        // A placement that is neither video nor full-screen still has its request completed, but
        // the game gets no video reward.
        listener.onRewardRequest(Tapjoy.getPlacement("other", listener), new TJActionRequest(), "item", 1);
        assertEquals(1, count("action request completed"));
        assertEquals(0, count("onVideoCompleted"));
    }

    @Test
    public void weightIsKeptAndLogged()
    {
        TapjoyAd.setIsWeightHas(true);
        assertTrue(TapjoyAd.isIsWeightHas());
        // The setter is expected to log the new value as well as keep it.
        assertEquals(1, count("tapjoy是否有比重:true"));
    }

    private static ActivityController<MainActivity> start()
    {
        // setup runs create, start and resume, so onCreate fills Protocol and onStart forwards to
        // Tapjoy.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle(long millis)
    {
        // Advances the main looper's clock, running every task posted with a delay that falls
        // within it, such as those from Protocol.runOnUIThread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ConnectivityManager network()
    {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static Field field(Class<?> type, String name) throws Exception
    {
        // getDeclaredField finds private static fields of this class only; setAccessible lets
        // reset and the listener tests read and write them.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static String log()
    {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            // Each line reads as "tag: message", so texts such as "Tapjoy: connect " match across
            // the tag.
            log.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static int count(String text)
    {
        // quote makes brackets in texts like onVideoAdLoadFail[Tapjoy, -1] literal, and limit -1
        // keeps trailing empty pieces, so a log holding the text twice splits into 3 pieces and
        // gives 2.
        return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static void assertInOrder(String... texts)
    {
        String log = log();
        int from = 0;
        for (String text : texts)
        {
            // Each search starts at the previous match's index, so each text must occur at or
            // after the start of the one before it.
            from = log.indexOf(text, from);
            assertTrue(text + " missing or out of order in:\n" + log, from >= 0);
        }
    }
}

/*
 * Wraps the Tapjoy SDK so the native C++ layer can use one rewarded video placement and one
 * fullscreen placement, with all state held in static fields so there is only one shared instance.
 * init picks an app id from remote config or a string resource and connects. A successful connect
 * creates both placements and starts their loads. Each load clears its ready flag and requests
 * content after a delay. The shared placementListener tells the placements apart by name, then
 * reports events to C++ and to analytics and reloads after a dismiss or a failure.
 */
package com.seltenix.advertisement;

import android.app.Activity;
import android.text.TextUtils;

import com.seltenix.frame.utils.Log;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.umeng.analytics.UMMobclickController;

import java.util.Hashtable;

import org.cocos2dx.lib.ApplicationInfo;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TapjoyAd
{
    private static String                        TAG                                 = TapjoyAd.class.getName();
    /**
     * Created on the first successful connect, or again in loadTapjoyVideo if still null; later
     * reconnects reuse it.
     */
    private static TJPlacement                   videoPlacement;
    private static TJPlacement                   fullscreenPlacement;
    
    private static String                        videoName                           = "Tapjoy";
    
    /**
     * Cleared when a load is scheduled and set in onContentReady; the delayed request runs only
     * while it is still false, so a late request is skipped if content arrived meanwhile.
     */
    private static boolean                       TapjoyFullscreenHasReady            = false;
    private static boolean                       TapjoyVideoHasReady                 = false;
    private static boolean                       isTapjoyVideoStart                  = false;
    private static boolean                       isTapjoyFullscreenStart             = false;
    /**
     * Set only from outside through setIsWeightHas; isIsWeightHas logs and returns it.
     */
    private static boolean                       isWeightHas;
    private static boolean                       isFullscreenhasShow                 = false;
    private static boolean                       isVideohasShow                      = false;
    /**
     * Retry cap for fullscreen load failures, compared against LOADINGFAIL_NUM in
     * onRequestFailure.
     */
    private static int                           AD_LOADING_TRYCOUNT                 = 3;
    /**
     * Raised only on fullscreen request failures; only setLoadingfailNum sets it back.
     */
    private static int                           LOADINGFAIL_NUM                     = 0;
    
    private static Activity                      myActivity;
    /**
     * Delays in milliseconds: 45 s before a fullscreen request, 1 s before a connect retry, 5 s
     * before a video request, and 15 s between polls in DelayLoadFullscreen.
     */
    private static long                          FULLSCREEN_LOAD_INTERVAL_TIME       = 45 * 1000;
    private static long                          INIT_FAIL_INTERVAL_TIME             = 1 * 1000;
    private static long                          LOAD_INTERVAL                       = 5 * 1000;
    private static long                          FULLSCREEN_CLOSE_LOAD_INTERVAL_TIME = 0;
    private static long                          VIDEO_FIRST_LOAD_INTERVAL           = 5 * 1000;
    private static long                          JUDGE_ALLOW_LOAD_INTERVAL_TIME      = 15 * 1000;
    /**
     * True while a connect is in flight, so repeated init calls from the load methods do not start
     * a second connect.
     */
    private static boolean                       isIniting                           = false;
    /**
     * Holds the app id last resolved by init; it stays empty when neither source supplies one.
     */
    public static String                         sTapjoyId                           = "";
    private static int resId;

    /**
     * Setting a higher count allows more fullscreen retries before onRequestFailure stops
     * reloading.
     */
    public static void setAdLodingTryCount(int AD_LOADING_TRYCOUNT)
    {
        TapjoyAd.AD_LOADING_TRYCOUNT = AD_LOADING_TRYCOUNT;
    }
    
    public static int getAdLodingTryCount()
    {
        return AD_LOADING_TRYCOUNT;
    }
    
    public static int getLoadingfailNum()
    {
        return LOADINGFAIL_NUM;
    }
    
    /**
     * Setting this to 0 re-enables fullscreen retries after the cap was reached.
     */
    public static void setLoadingfailNum(int sLOADINGFAIL_NUM)
    {
        LOADINGFAIL_NUM = sLOADINGFAIL_NUM;
    }
    
    public static boolean isIsWeightHas()
    {
        Log.e("得到比重", "tapjoy是否有比重:" + isWeightHas);
        return isWeightHas;
    }
    
    public static void setIsWeightHas(boolean weightHas)
    {
        isWeightHas = weightHas;
    }
    
    public static boolean isTapjoyVideoHasReady()
    {
        return TapjoyVideoHasReady;
    }
    
    public static void setTapjoyVideoHasReady(boolean sTapjoyVideoHasReady)
    {
        TapjoyVideoHasReady = sTapjoyVideoHasReady;
    }
    
    public static boolean isFullscreenhasShow()
    {
        return isFullscreenhasShow;
    }
    
    public static void setIsFullscreenhasShow(boolean sIsFullscreenhasShow)
    {
        isFullscreenhasShow = sIsFullscreenhasShow;
    }
    
    /**
     * Forwards the host activity's start and stop to the SDK; call these from the matching
     * activity lifecycle methods.
     */
    public static void onStart(Activity activity)
    {
        Tapjoy.onActivityStart(activity);
    }
    
    public static void onStop(Activity activity)
    {
        Tapjoy.onActivityStop(activity);
    }
    
    /**
     * Also used as the reconnect path: loadTapjoyVideo and the connect failure callback both call
     * it again.
     */
    public static void init(final Activity sActivity)
    {
        myActivity = sActivity;
        // The remote config value takes priority; the string resource named TapJoy_app_id is used
        // only when that value is null or empty.
        sTapjoyId = UMMobclickController.getConfigParams("TapJoy_app_id");
        if( true == TextUtils.isEmpty(sTapjoyId) )
        {
            resId=Protocol.resources.getIdentifier("TapJoy_app_id","string",Protocol.packagename);
            // getIdentifier returns 0 when no such resource exists, so the id stays empty and
            // nothing connects.
            if( resId > 0 )
            {
                sTapjoyId=Protocol.resources.getString(resId);
            }
        }
        // With no app id the method returns without connecting and without scheduling any retry.
        if( TextUtils.isEmpty( sTapjoyId ) == false )
        {
            Log.e(TAG, "初始化++" + sActivity + "++ TapJoy_app_id:" + sTapjoyId);

            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        
            // Remote switch for the network; when it is off, no connect is attempted and no init
            // events are sent.
            boolean    enableTapjoy   = Protocol.isOpen("TapJoy_app_id","TapJoy_app_id");
            Log.i(TAG, "enableTapjoy : " + enableTapjoy);
            // All three checks must pass: the switch is on, no session exists, and no connect is
            // already pending.
            if( enableTapjoy == true && false == Tapjoy.isConnected() && isIniting == false)
            {
                isIniting   = true;
                // C++ is told that init started for the SDK and for both ad types before the
                // connect runs.
                Cocos2dxHelper.sendCustomEventToCpp("onAdSdkInitStart","Tapjoy");
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdInitStart",videoName);
                Cocos2dxHelper.sendCustomEventToCpp("onFullscreenAdInitStart",videoName);
                Tapjoy.connect(sActivity.getApplicationContext(),sTapjoyId, connectFlags, new TJConnectListener(){
                    @Override
                    public void onConnectSuccess(){
                        Log.e(TAG, "初始化成功");
                        isIniting   = false;
                        
                        // The null checks keep a reconnect from replacing placements that already
                        // exist, so a load is only started here the first time.
                        if (videoPlacement == null)
                        {
                            Log.e(TAG, "初始化 TapJoy_video_id " + ApplicationInfo.getInfoByKey("TapJoy_video_id"));
                            // Placement ids come from ApplicationInfo; the same keys are used by
                            // the listener to match callbacks to placements.
                            videoPlacement = Tapjoy.getPlacement(ApplicationInfo.getInfoByKey("TapJoy_video_id"), placementListener);
                            loadTapjoyVideo();
                        }
                        if (fullscreenPlacement == null)
                        {
                            Log.e(TAG, "初始化 TapJoy_fullscreen_id " + ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id"));
                            fullscreenPlacement = Tapjoy.getPlacement(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id"), placementListener);
                            loadTapjoyFullscreen();
                        }
                        
                    }
                    
                    @Override
                    public void onConnectFailure(){
                        // The flag must be cleared before retrying, or the retried init would be
                        // blocked by its own guard.
                        isIniting   = false; 
                        // retry the connection after a short delay
                        Protocol.runOnUIThread(new Runnable()
                        {
                            public void run()
                            {
                                // Retries every 1 s for as long as the connect keeps failing.
                                init(sActivity);
                            }
                        }, INIT_FAIL_INTERVAL_TIME);
                    }
                });
            }
        }
    }
    
    /**
     * Requests video content 5 s after the call, or starts a reconnect if the SDK is not connected
     * at that time.
     */
    public static void loadTapjoyVideo()
    {
        Log.i(TAG, "loadTapoy wait");
        // The flag is cleared first so the delayed run requests content unless onContentReady sets
        // it during the wait.
        TapjoyVideoHasReady    = false;
        Protocol.runOnUIThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (Tapjoy.isConnected())
                {
                    if (TapjoyVideoHasReady == false)
                    {
                        if (videoPlacement != null)
                        {
                            Log.i(TAG, "loadTapjoy start");
                            videoPlacement.requestContent();
                        }
                        else
                        {
                            Log.i(TAG, "videoPlacement is null restart");
                            videoPlacement = Tapjoy.getPlacement(ApplicationInfo.getInfoByKey("TapJoy_video_id"), placementListener);
                            // Rebuilds the placement from the configured id when it was never
                            // created.
                            videoPlacement.requestContent();
                        }
                    }
                }
                else
                {
                    // When disconnected, no request is made and this load is not rescheduled here;
                    // it relies on init and its connect callback.
                    TapjoyAd.init(myActivity);
                }
                
            }
        }, LOAD_INTERVAL);

    }
    
    /**
     * Requests fullscreen content 45 s after the call; unlike the video load it does not check the
     * connection first.
     */
    public static void loadTapjoyFullscreen()
    {
        
        Log.i(TAG, "loadTapjoyFullscreen wait");
        TapjoyFullscreenHasReady = false;
        
        Protocol.runOnUIThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                Log.i(TAG, "loadTapjoyFullscreen start");
                if (TapjoyFullscreenHasReady == false)
                {
                    if (fullscreenPlacement != null)
                    {
                        Log.i(TAG, "loadTapjoyFullscreen start");
                        fullscreenPlacement.requestContent();
                    }
                    else
                    {
                        Log.i(TAG, "fullscreenPlacement is null restart");
                        // The same placementListener is attached, so callbacks for the new
                        // placement are routed by name like the first one.
                        fullscreenPlacement = Tapjoy.getPlacement(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id"), placementListener);
                        fullscreenPlacement.requestContent();
                    }
                }
            }
        }, FULLSCREEN_LOAD_INTERVAL_TIME);
        
    }
    
    /**
     * Does nothing when the placement is missing or not ready, so callers check
     * isTapjoyVideoCanShow first.
     */
    public static void showTapjoyVideo()
    {
        if (videoPlacement != null)
        {
            if (videoPlacement.isContentReady() == true)
            {
                videoPlacement.showContent();
            }
        }
    }
    
    public static void showTapjoyFullscreen()
    {
        if (fullscreenPlacement != null)
        {
            if (fullscreenPlacement.isContentReady() == true)
            {
                fullscreenPlacement.showContent();
            }
        }
    }
    
    /**
     * Readiness comes from the SDK's isContentReady, not from the TapjoyVideoHasReady flag.
     */
    public static boolean isTapjoyVideoCanShow()
    {
        boolean isCanShow   = false;
        if (videoPlacement != null)
        {
            if (videoPlacement.isContentReady() == true)
            {
                Log.i(TAG, "Tapjoy video");
                isCanShow   = true;
            }
        }
        return isCanShow;
    }
    
    public static boolean isTapjoyFullscreenCanShow()
    {
        boolean isCanShow   = false;
        if (fullscreenPlacement != null)
        {
            if (fullscreenPlacement.isContentReady() == true)
            {
                Log.i(TAG, "Tapjoy fullscreen");
                isCanShow   = true;
            }
        }
        return isCanShow;
    }

    public static void setEnbleSound(boolean isEnable)
    {
    }
    
    /**
     * One listener serves both placements; each callback compares placement.getName() with both
     * configured ids, so if the two ids were equal both branches would run.
     */
    private static TJPlacementListener placementListener   = new TJPlacementListener(){

        // implement callback functions from TJPlacementListener
        @Override
        public void onRequestSuccess(TJPlacement placement)
        {
            // Request success only logs analytics for the video; readiness is marked later in
            // onContentReady.
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")))
            {
                UMMobclickController.event("A_Tapjoy_VideoAd_OnAdFound", null);
            }
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id")))
            {
                // The shared Protocol flag is set on request success, before onContentReady
                // reports the content as ready.
                Protocol.isFullscreenHasReady   = true;
                UMMobclickController.event("A_Tapjoy_FullScreenAd_OnAdFound", null);
            }

        }
        
        @Override
        public void onRequestFailure(TJPlacement placement, TJError error)
        {
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")))
            {
                // Video failures are not counted, so every failure reports to C++ and schedules
                // another load 5 s later.
                UMMobclickController.event("A_Tapjoy_VideoAd_onAdLoadError", error.message);
                
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdLoadFail",videoName, error.code);
                loadTapjoyVideo();
            }
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id")))
            {
                // With the default cap of 3, failures at counts 0 to 3 each schedule a reload and
                // raise the count; the fifth failure sees 4 > 3 and returns before reporting to
                // C++ or analytics.
                if( LOADINGFAIL_NUM>AD_LOADING_TRYCOUNT )
                {
                    Log.e("测试", "fullscreen tapJoy 超过最大失败次数了");
                    return;
                }
                Cocos2dxHelper.sendCustomEventToCpp("onFullscreenAdLoadFail",videoName, error.code);
                loadTapjoyFullscreen();
                LOADINGFAIL_NUM++;
                
                UMMobclickController.event("A_Tapjoy_FullScreenAd_onAdLoadError", error.message);
            }
            
        }
        
        @Override
        public void onContentReady(TJPlacement placement)
        {
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")))
            {
                
                UMMobclickController.event("A_Tapjoy_VideoAd_onAdLoaded", null);
                
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdReceive", videoName);
                
                // The ready flag is set after the events, and it stops any request still pending
                // from the delayed load.
                TapjoyVideoHasReady    = true;
            }
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id")))
            {
                
                UMMobclickController.event("A_Tapjoy_FullScreenAd_OnAdReceived", null);
                
                Cocos2dxHelper.sendCustomEventToCpp("onFullscreenAdReceive", videoName);
                TapjoyFullscreenHasReady = true;
            }
        }
        
        @Override
        public void onContentShow(TJPlacement placement)
        {
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")))
            {
                Log.e(TAG, "onAdStart");
                UMMobclickController.event("A_Tapjoy_VideoAd_onAdOpened", null);
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdDisplayed", videoName);
            }
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id")))
            {
                Log.e(TAG, "onFullscreenAdStart");
                UMMobclickController.event("A_Tapjoy_FullScreenAd_adDisplayed", null);
                Cocos2dxHelper.sendCustomEventToCpp("onFullscreenAdOpen", videoName);
            }
        }
        
        @Override
        public void onContentDismiss(TJPlacement placement)
        {
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")))
            {
                Cocos2dxHelper.sendCustomEventToCpp("onVideoAdHidden", videoName);
                UMMobclickController.event("A_Tapjoy_VideoAd_onAdClosed", null);
                Log.e(TAG, "completed");
                // Closing the video schedules the next load, so another video is requested 5 s
                // later.
                loadTapjoyVideo();
            }
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id")))
            {
                UMMobclickController.event("A_Tapjoy_FullScreenAd_onClosed", null);
                Cocos2dxHelper.sendCustomEventToCpp("onFullscreenAdClose", videoName);
                // After a fullscreen ad closes, the next one is requested only after the 45 s
                // delay.
                loadTapjoyFullscreen();
            }
        }
        
        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
        {
            // Purchase requests are only logged to analytics; the request is not completed here.
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")))
            {
                Log.e(TAG, "onAdStart");
                UMMobclickController.event("I_Tapjoy_VideoAd_OnRequestPurchase", productId);
            }
            
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_fullscreen_id")))
            {
                Log.e(TAG, "onFullscreenAdStart");
                UMMobclickController.event("I_Tapjoy_FullScreenAd_OnRequestPurchase", productId);
            }
        }
        
        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
        {
            Log.i(TAG, "tjPlacement  " + placement.getName());
            // Only the video placement reports completion to C++; fullscreen rewards produce no
            // event.
            if (placement.getName().equals(ApplicationInfo.getInfoByKey("TapJoy_video_id")) && videoPlacement != null)
            {
                Log.e(TAG, "completed");
                UMMobclickController.event("A_Tapjoy_VideoAd_onVideoCompleted", null);
                Cocos2dxHelper.sendCustomEventToCpp("onVideoCompleted");
            }
            // Every reward request is acknowledged to the SDK, whichever placement sent it.
            request.completed();
        }
        
    };

    /**
     * Polls every 15 s until ads are allowed and the app is in the foreground, then calls
     * loadTapjoyVideo after delayTime.
     */
    private static void DelayLoadFullscreen(final long delayTime)
    {
        if( false == Protocol.isAllowAd() )
        {
            Protocol.runOnUIThread(new Runnable()
            {
                public void run()
                {
                    DelayLoadFullscreen(delayTime);
                }
            }, JUDGE_ALLOW_LOAD_INTERVAL_TIME);
            return;
        }
        
        if( false == Protocol.isOnForeground())
        {
            Log.i(TAG, "Load return, isOnForeground");
            Protocol.runOnUIThread(new Runnable()
            {
                public void run()
                {
                    DelayLoadFullscreen(delayTime);
                }
            }, JUDGE_ALLOW_LOAD_INTERVAL_TIME);
            return;
        }
        
        Protocol.runOnUIThread(new Runnable()
        {
            public void run()
            {
                Log.i(TAG, "Tapjoy Fullscreen 失败回调");
                loadTapjoyVideo();
            }
        }, delayTime);
    }
    
    /**
     * The outer 5 s delay adds to loadTapjoyVideo's own 5 s, so the request goes out about 10 s
     * after the call.
     */
    private static void DelayLoadVideo()
    {
        Protocol.runOnUIThread(new Runnable()
        {
            public void run()
            {
                Log.i(TAG, "Tapjoy Video 失败回调");
                loadTapjoyVideo();
            }
        }, LOAD_INTERVAL);
    }

}

/*
 * Takes a video link from the clipboard or the input field, sends it to VDMockAPI.parseVideo, then
 * plays the returned video_without_watermark URL and lets the user copy that URL or download the
 * file into the gallery. Clipboard checks on resume and on paste fill the input and open a confirm
 * popup, whose onConfirm starts the parse. Meanwhile parseProgressTask animates the parse label
 * and ends the wait if no result arrives. After each result, shouldWatchVideo decides whether copy
 * and save are gated behind a reward video. When they are, the chosen action waits in
 * pendingAction, the popup's onWatchAction loads an ad from one of two SDKs picked by configured
 * weights, and the ad's close callback runs performPendingAction. A banner ad, chosen the same
 * way, fills wmBanner only when VDMockAPI.isInAudit is false at view setup.
 */
package com.evralix.videodownload.home;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.evralix.videodownload.R;
import com.evralix.videodownload.VDApplication;
import com.evralix.videodownload.api.ResultCallback;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.TTAdManagerHolder;
import com.evralix.videodownload.api.VDMockAPI;
import com.evralix.videodownload.api.bean.RateBean;
import com.evralix.videodownload.api.bean.VideoParseRecord;
import com.evralix.videodownload.api.bean.VideoParseResp;
import com.evralix.videodownload.api.bean.WeightBean;
import com.evralix.videodownload.base.BaseActivity;
import com.evralix.videodownload.utils.CommonUtils;
import com.evralix.videodownload.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 去水印
 */
public class WatermarkActivity extends BaseActivity implements LinkDiscoveryWatermarkPopup.LinkConfirmListener, WatchRewardVideoPopup.OnWatchActionListener {

    @BindView(R.id.page_title)
    TextView mTitle;
    @BindView(R.id.watermark_input_url)
    EditText videoUrlInput;
    @BindView(R.id.watermark_input_parse)
    TextView watermarkInputParse;
    /**
     * Holds the title, player and copy/save buttons. It and wmBanner are toggled opposite each
     * other: showing a result hides the banner, and finishing an action or rejecting input shows
     * the banner again.
     */
    @BindView(R.id.watermark_output_group)
    ViewGroup gWatermarkOutput;
    @BindView(R.id.watermark_video_title)
    TextView wmVideoTitle;
    @BindView(R.id.watermark_video_player)
    JZVideoPlayer wmVideoPlayer;
    @BindView(R.id.watermark_video_copy)
    Button wmVideoCopy;
    @BindView(R.id.watermark_video_save)
    Button wmVideoSave;
    /**
     * Shown only after a completed download; each new parse hides it again in startParseAnimation.
     */
    @BindView(R.id.video_save_done)
    TextView wmVideoSaveDone;
    @BindView(R.id.banner_container)
    ViewGroup wmBanner;
    @BindView(R.id.watermark_tips)
    TextView watermarkTips;

    private ClipboardManager clipboardManager;
    private ProgressDialog progressDialog;
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private NativeExpressADView gdtExpressAdView;
    private NativeExpressAD gdtExpressAd;
    private RewardVideoAD gdtRewardVideoAd;
    /**
     * Both start at 1 and keep their last value when the weighted config fails to parse, so a
     * config error before any successful pick falls back to the tt path.
     */
    private int bannerAdPlatform = 1;//1=tt,2=gdt
    private int rewardAdPlatform = 1;//1=tt,2=gdt

    /**
     * Set only when a response has code 0. Copy and save read its video fields, and a later failed
     * parse leaves the previous result here.
     */
    private VideoParseResp parseResp;
    private LinkDiscoveryWatermarkPopup linkPopup;

    /**
     * Rewritten by shouldWatchVideo each time a result is shown, and false until the first result,
     * so onUserAction's gate follows the latest result only.
     */
    private boolean needWatchVideo = false;
    /**
     * 0x00F1 means copy and 0x00F2 means save, as set in onUserAction. Any other value, including
     * this start value and the 0 written after each action, makes performPendingAction show only
     * the thanks toast.
     */
    private int pendingAction = 0x00F0;

    /**
     * Static, so one counter is shared by every instance of the activity; startParseAnimation
     * resets it to 0 before each chain.
     */
    private static int parseTick = 0;
    private static String[] loadingDots = {".", "..", "..."};


    /**
     * Created by the field initializer while the activity is constructed on the main thread, so
     * the posted task updates views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * This task is both the parse label animation and the parse timeout. Removing it in
     * stopParseAnimation, which the result and each parse error call, cancels the timeout; a new
     * parse and onDestroy remove it too, so at most one chain runs.
     */
    private Runnable parseProgressTask = new Runnable() {
        @Override
        public void run() {
            // Timing example: the first run is immediate and each later one comes 500 ms after the
            // previous, so runs with tick 0 to 20 animate the label, and the run at about 10.5 s
            // sees 21 > 20 and times out.
            if(parseTick > 20) {
                onParseTimeout();
            } else {
                // Cycles one, two, three dots by tick modulo 3; for example, tick 4 gives index 1,
                // the two-dot frame.
                int dotIx = parseTick % loadingDots.length;
                parseTick++;
                watermarkInputParse.setText("解析中" + loadingDots[dotIx]);
                handler.postDelayed(this, 500);
            }
        }
    };


    /**
     * A null context is ignored instead of building an intent.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WatermarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.watermark_activity;
    }

    @Override
    protected void onCreateSetup(Bundle savedInstanceState) {
        super.onCreateSetup(savedInstanceState);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // adNative is shared by the tt banner load and the tt reward-video load.
        adNative = TTAdManagerHolder.get().createAdNative(this);
    }

    /**
     * Wires a loaded tt express banner. A successful render replaces whatever wmBanner holds with
     * the ad view, a failed render only logs the time since loadStartTime, and a dislike choice
     * empties the banner.
     */
    private void setupExpressAd(TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // loadStartTime is set just before render() in loadTTBanner, so this logs how many
                // milliseconds rendering ran before failing.
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - loadStartTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                wmBanner.removeAllViews();
                wmBanner.addView(view);
            }
        });
        setupDislike(expressAd, true);
        // only download-type ads get a download listener
        if(expressAd.getInteractionType() != 4) {
            return;
        }
        expressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    /**
     * With filterDetail, the ad's own filter words feed a DislikeDialog, and an ad with no filter
     * words gets no dislike handling at all; otherwise the SDK's dislike callback is used. Either
     * choice empties wmBanner. This activity only passes true.
     */
    private void setupDislike(TTNativeExpressAd expressAd, boolean filterDetail) {
        if (filterDetail) {
            List<FilterWord> filterWords = expressAd.getFilterWords();
            if (filterWords == null || filterWords.isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(this, filterWords);
            dislikeDialog.setFilterSelectListener(new DislikeDialog.FilterSelectListener() {

                @Override
                public void onFilterSelected(FilterWord dislikeOption) {
                    wmBanner.removeAllViews();
                }
            });
            expressAd.setDislikeDialog(dislikeDialog);
        } else {
            expressAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    wmBanner.removeAllViews();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Paste does not start a parse by itself. It runs the same detection as onResume, so a
     * supported link is written to the input and the confirm popup opens.
     */
    private void pasteFromClipboard() {
        checkClipboardLink();
    }

    private void clearInput() {
        videoUrlInput.setText("");
    }

    /**
     * The link argument is not read. parseVideoUrl takes the URL from the input field, which
     * checkClipboardLink has already set to this link.
     */
    @Override
    public void onConfirm(String link) {
        TCAgent.onEvent(this, "WATERMARK_LINK_DIS_CONFIRM");
        StatService.trackCustomEvent(this, "WATERMARK_LINK_DIS_CONFIRM");
        parseVideoUrl();
    }

    /**
     * Only the first clip item is read. Every URL found in its text is tested in order. Each
     * supported one overwrites the input, so with several matches the last one wins, and the popup
     * is shown once with that URL. Each unsupported URL raises its own toast, and text with no URL
     * does nothing.
     */
    private void checkClipboardLink() {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            return;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item != null && item.getText() != null) {
            String link = item.getText().toString();
            Matcher matcher = Patterns.WEB_URL.matcher(link);
            String found = null;
            while (matcher.find()) {
                String url = matcher.group();
                if (VDMockAPI.isWatermarkVideo(url)) {
                    videoUrlInput.setText(url);
                    found = url;
                } else {
                    ToastUtils.showBottomToast("未检测到支持的视频链接");
                }
            }
            if (found != null) {
                // 弹窗提示
                if (linkPopup == null) {
                    linkPopup = new LinkDiscoveryWatermarkPopup();
                }
                // A new Bundle on each show, so the popup always receives the URL found in this
                // scan.
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_URL", found);
                linkPopup.setArguments(bundle);
                linkPopup.show(getSupportFragmentManager(), LinkDiscoveryDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Runs the same scan as checkClipboardLink but opens no popup. Supported URLs still overwrite
     * the input, with the last one winning, and unsupported ones still toast. parseVideoUrl calls
     * it first, so a supported link on the clipboard replaces whatever the user typed.
     */
    private void checkClipboardLinkSilently() {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            return;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item != null && item.getText() != null) {
            String link = item.getText().toString();
            Matcher matcher = Patterns.WEB_URL.matcher(link);
            while (matcher.find()) {
                String url = matcher.group();
                if (VDMockAPI.isWatermarkVideo(url)) {
                    videoUrlInput.setText(url);
                } else {
                    ToastUtils.showBottomToast("未检测到支持的视频链接");
                }
            }
        }
    }

    /**
     * Reads a JSON RateBean from the remote custom property, falling back to enabled with rate
     * 0.3. A random draw below the rate gates the result, so by default about 3 results in 10
     * require an ad. Any exception while reading or parsing leaves the gate off. The outcome is
     * also stored in needWatchVideo, which onUserAction checks.
     */
    private boolean shouldWatchVideo() {
        try {
            String adVideo = StatConfig.getCustomProperty("ADR_NEED_WATCH_VIDEO", "{\"enable\":true, \"rate\":0.3}");
            RateBean rateBean = CommonUtils.gson.fromJson(adVideo, new TypeToken<RateBean>() {
            }.getType());
            if(rateBean.isEnable() && Math.random() < rateBean.getRate()) {
                needWatchVideo = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        needWatchVideo = false;
        return false;
    }

    /**
     * Runs the copy or save chosen in onUserAction, either directly or from a reward ad's close
     * callback. All players are released first, so playback stops before the output group is
     * hidden. Afterwards the output closes, the banner returns and pendingAction drops to 0, so a
     * second call would only show the thanks toast.
     */
    private void performPendingAction() {
        StatService.trackCustomEvent(this, "COPY_OR_SAVE");
        TCAgent.onEvent(this, "COPY_OR_SAVE");
        JZVideoPlayer.releaseAllVideos();
        if (pendingAction == 0x00F1) {
            //copy address
            if (parseResp != null) {
                ClipData clipData = ClipData.newPlainText("VideoUrl", parseResp.video.video_without_watermark);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showBottomToast("视频地址已复制到粘贴板");
            }
        } else if (pendingAction == 0x00F2) {
            //save video
            if (parseResp != null) {
                saveVideo();
            } else {
                ToastUtils.showBottomToast("未找到已解析短视频");
            }
        } else {
            ToastUtils.showBottomToast("多谢支持");
        }
        gWatermarkOutput.setVisibility(View.GONE);
        wmBanner.setVisibility(View.VISIBLE);
        pendingAction = 0;
    }

    /**
     * Hides the saved label and the banner, resets parseTick, and removes any queued run before
     * posting. Repeated parse taps therefore restart a single chain at zero instead of stacking
     * several.
     */
    private void startParseAnimation() {
        wmVideoSaveDone.setVisibility(View.GONE);
        wmBanner.setVisibility(View.GONE);
        parseTick = 0;
        handler.removeCallbacks(parseProgressTask);
        handler.post(parseProgressTask);
    }

    /**
     * Removing the task cancels both the animation and the timeout. When nothing is queued, this
     * only restores the idle label.
     */
    private void stopParseAnimation() {
        handler.removeCallbacks(parseProgressTask);
        watermarkInputParse.setText("去解析");
    }

    /**
     * Ends the wait in the UI only. The request made by VDMockAPI.parseVideo is not cancelled, so
     * a late success still reaches showParseResult.
     */
    private void onParseTimeout(){
        stopParseAnimation();
        ToastUtils.showBottomToast("很抱歉，未找到视频内容。\n吐槽一下，我们将会改进！");
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTitle.setText(R.string.watermark_title);
        // Only the two listed channel values can switch to the alternate tips text, and only while
        // VDMockAPI.isInAudit() is true; every other case uses the default tips.
        if("huawei".equals(CommonUtils.getChannel()) || "qihoo".equals(CommonUtils.getChannel())) {
            if(VDMockAPI.isInAudit()) {
                watermarkTips.setText(R.string.watermark_title_desc_huawei);
            } else {
                watermarkTips.setText(R.string.watermark_title_desc);
            }
        } else {
            watermarkTips.setText(R.string.watermark_title_desc);
        }
        // In audit mode no banner is requested at all, so wmBanner stays empty.
        if(!VDMockAPI.isInAudit()) {
            loadHomeBanner();
        }
    }

    /**
     * Picks the banner SDK with CommonUtils.getWeightedRandom over the configured weights. The
     * default gives keys 1 and 2 a weight of 5 each, an even split. A pick other than 1 or 2 loads
     * no banner.
     */
    private void loadHomeBanner(){
        try {
            String bannerPlatform = StatConfig.getCustomProperty("ADW_HOME_BANNER",
                    "[{\"key\":1,\"weight\":5},{\"key\":2,\"weight\":5}]");
            ArrayList<WeightBean> weightBeans = CommonUtils.gson.fromJson(bannerPlatform,
                    new TypeToken<ArrayList<WeightBean>>() {
                    }.getType());
            bannerAdPlatform = CommonUtils.getWeightedRandom(weightBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(bannerAdPlatform == 1) {
            loadTTBanner();
        } else if(bannerAdPlatform == 2) {
            loadGDTBanner();
        }
    }

    /**
     * Clears the container first so an old banner does not stay up while the new one loads. The
     * loaded ad is attached later by setupExpressAd's render-success callback.
     */
    private void loadTTBanner(){
        final float expressViewWidth = 320;
        final float expressViewHeight = 0;
        wmBanner.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 320)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                wmBanner.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result leaves wmBanner empty, as it was cleared above.
                if (list == null || list.size() == 0) {
                    return;
                }
                expressAd = list.get(0);
                setupExpressAd(expressAd);
                // Taken just before render() so onRenderFail can log how long rendering took.
                loadStartTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }

    /**
     * Unlike the tt path, the gdt view is rendered and added to the container as soon as it loads,
     * and the container is made visible even if a parse had hidden it.
     */
    private void loadGDTBanner(){
        gdtExpressAd = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i(TAG, "GDT:onNoAD");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                Log.i(TAG, "GDT:onADLoaded");
                // The old view is destroyed before the field is overwritten, so only one gdt
                // banner view is held; onDestroy destroys the last one.
                if (gdtExpressAdView != null) {
                    gdtExpressAdView.destroy();
                }
                gdtExpressAdView = ads.get(0);
                gdtExpressAdView.render();

                if(wmBanner.getChildCount() > 0) {
                    wmBanner.removeAllViews();
                }
                wmBanner.addView(gdtExpressAdView);
                wmBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
                Log.i(TAG, "GDT:onADCloseOverlay");
            }
        });
        // Requests a single ad; only the first loaded view is used above.
        gdtExpressAd.loadAD(1);
    }

    private boolean downloadStarted = false;

    /**
     * Entry point for both the parse button and the popup's confirm. It first pulls a supported
     * clipboard link into the input, then starts the label animation, which also serves as the
     * timeout.
     */
    public void parseVideoUrl() {
        checkClipboardLinkSilently();
        StatService.trackCustomEvent(this, "PARSE_VIDEO_CLICK");
        TCAgent.onEvent(this, "PARSE_VIDEO_CLICK");
        startParseAnimation();
        if (videoUrlInput.getEditableText().toString() == null || videoUrlInput.getEditableText().toString().length() <= 10) {
            gWatermarkOutput.setVisibility(View.GONE);
            wmBanner.setVisibility(View.VISIBLE);
            stopParseAnimation();
            ToastUtils.showBottomToast("请粘贴有效的短视频链接");
            return;
        }
        // Any previous result is hidden while the new request runs.
        gWatermarkOutput.setVisibility(View.GONE);
        VDMockAPI.parseVideo(videoUrlInput.getEditableText().toString(), new ResultCallback<VideoParseResp>() {
            @Override
            public void onSuccess(Response response, VideoParseResp result) {
                // A non-successful HTTP response does nothing here, so the label keeps animating
                // until the timeout ends it after about 10.5 s.
                if (response.isSuccessful()) {
                    Log.i(TAG, result.toString());
                    // A non-zero code leaves the previous parseResp in place.
                    if (result.code != 0) {
                        stopParseAnimation();
                        ToastUtils.showBottomToast("解析失败，请检查短视频地址");
                        return;
                    }
                    // Assigned on the callback's thread and then read on the UI thread, through
                    // runOnUiThread, by showParseResult.
                    parseResp = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showParseResult();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request only stops the animation and shows no toast.
                stopParseAnimation();
            }
        });
    }

    public void showParseResult(){
        stopParseAnimation();
        wmBanner.setVisibility(View.GONE);
        gWatermarkOutput.setVisibility(View.VISIBLE);
        // Emptying the clipboard keeps onResume and the silent check in parseVideoUrl from finding
        // the same link again and reopening the popup.
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, "");
            clipboardManager.setPrimaryClip(clipData);
        }
        // Player setup errors, such as a null video in the response, are only logged, and the
        // buttons are still configured below.
        try {
            wmVideoTitle.setText(parseResp.video.title);
            wmVideoPlayer.setUp(parseResp.video.video_without_watermark, 0, new Object[]{parseResp.video.title});
            wmVideoPlayer.startVideo();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        Drawable drawable;
        // Each shown result re-rolls the ad gate. The button icon shows the outcome: video_play
        // when an ad is needed, video_play_20 when not.
        if(shouldWatchVideo()) {
            drawable = getResources().getDrawable(R.drawable.video_play);
        } else {
            drawable = getResources().getDrawable(R.drawable.video_play_20);
        }
        // setCompoundDrawables uses the drawable's existing bounds, so without setBounds the icon
        // would have zero size.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        wmVideoCopy.setCompoundDrawables(drawable, null, null, null);
        wmVideoSave.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Downloads the no-watermark URL into DCIM/Fani under external storage as "<current
     * millis>.mp4". It reads parseResp directly, so callers must only call it after a successful
     * parse, as performPendingAction checks.
     */
    public void saveVideo() {
        CommonUtils.createAppDir();
        progressDialog = ProgressDialog.show(this, "提示", "正在保存视频", false, true);
        String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Fani/";
        String fileName = videoPath + System.currentTimeMillis() + ".mp4";
        FileDownloader
                .getImpl()
                .create(parseResp.video.video_without_watermark)
                .setPath(fileName)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    // download finished
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The media-scan broadcast lets the gallery list the new file. It is sent
                        // only when a file exists at the task's reported path.
                        final File file = new File(task.getTargetFilePath());
                        if (file.exists()) {//获取文件的Uri
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//发送广播通知更新相册
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        Log.i(TAG, "Video save to :" + file.getPath());
                        progressDialog.dismiss();
                        // The record keeps the input field's current text as the source link,
                        // which can differ from the parsed link if the input was edited after
                        // parsing, along with the title, source, saved path, byte count and save
                        // time.
                        VideoParseRecord record = new VideoParseRecord(null, parseResp.video.title,
                                videoUrlInput.getEditableText().toString(), parseResp.video.source, task.getTargetFilePath(), task.getLargeFileTotalBytes(), System.currentTimeMillis());
                        SQLHelper.getInstance(VDApplication.getContext()).addVideoParseRecord(record);
                        wmVideoSaveDone.setVisibility(View.VISIBLE);
                        ToastUtils.showBottomToast("视频已保存到相册");
                    }

                    // download failed
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A failed download closes the dialog and says so. No record is written.
                        progressDialog.dismiss();
                        ToastUtils.showBottomToast("视频保存失败");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                })
                .start();
    }

    /**
     * Set in loadTTBanner just before render and read only by onRenderFail.
     */
    private long loadStartTime = 0;

    /**
     * Uses the same weighted pick as the banner but reads ADW_COPY_SAVE. The pick is re-rolled on
     * each request, and a failed config parse keeps the previous platform.
     */
    private void loadRewardVideo() {
        try {
            String adWeight = StatConfig.getCustomProperty("ADW_COPY_SAVE",
                    "[{\"key\":1,\"weight\":5},{\"key\":2,\"weight\":5}]");
            ArrayList<WeightBean> weightBeans = CommonUtils.gson.fromJson(adWeight,
                    new TypeToken<ArrayList<WeightBean>>() {
                    }.getType());
            rewardAdPlatform = CommonUtils.getWeightedRandom(weightBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatService.trackCustomEvent(this, "LOAD_REWARD_VIDEO_WATERMARK");
        TCAgent.onEvent(this, "LOAD_REWARD_VIDEO_WATERMARK");
        // If neither ad loads, no close callback fires, so performPendingAction does not run and
        // pendingAction stays set until the next copy or save tap overwrites it.
        if(rewardAdPlatform == 1) {
            loadTTRewardVideo();
        } else if(rewardAdPlatform == 2) {
            loadGDTRewardVideo();
        }
    }

    /**
     * The ad is shown as soon as it loads. Its onAdClose runs the pending copy or save without
     * checking completion or reward, so a skipped or failed video still lets the action through.
     */
    private void loadTTRewardVideo() {
        Log.i(TAG, "TT - loadTTRewardVideo");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_REWARD_VIDEO_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("开启任务奖励") //奖励的名称
                .setRewardAmount(1)
                .setUserID(CommonUtils.getDeviceId())
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();
        //请求广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // A load error is only logged, so the user's copy or save is not performed.
                Log.e(TAG, String.format("loadRewardVideoAd:onError-%d, %s", code, message));
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG, "onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "onAdClose");
                        performPendingAction();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete");
                        // Completion is only counted in analytics; the action itself waits for
                        // onAdClose.
                        TCAgent.onEvent(WatermarkActivity.this, "TT_REWARD_VIDEO_WATERMARK");
                        StatService.trackCustomEvent(WatermarkActivity.this, "TT_REWARD_VIDEO_WATERMARK");
                    }

                    @Override
                    public void onVideoError() {
                        Log.i(TAG, "onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "onSkippedVideo");
                    }
                });
                rewardVideoAd.showRewardVideoAd(WatermarkActivity.this);
            }
        });
    }

    /**
     * Load and show are chained: showAD runs inside onADLoad, and onADClose runs the pending
     * action as in the tt path. The completion event reuses the TT_REWARD_VIDEO_WATERMARK name, so
     * both platforms count under one event.
     */
    private void loadGDTRewardVideo() {
        Log.i(TAG, "GDT - loadGDTRewardVideo");
        gdtRewardVideoAd = new RewardVideoAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                Log.i(TAG, "GDT - onADLoad ");
                gdtRewardVideoAd.showAD();
            }

            @Override
            public void onVideoCached() {
                Log.i(TAG, "GDT - onVideoCached ");
            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward() {
                Log.i(TAG, "GDT - onReward ");
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {
                TCAgent.onEvent(WatermarkActivity.this, "TT_REWARD_VIDEO_WATERMARK");
                StatService.trackCustomEvent(WatermarkActivity.this, "TT_REWARD_VIDEO_WATERMARK");
            }

            @Override
            public void onADClose() {
                performPendingAction();
            }

            @Override
            public void onError(AdError error) {
                Log.i(TAG, "GDT - onError " + error.getErrorMsg());
            }
        });
        gdtRewardVideoAd.loadAD();
    }

    @OnClick({R.id.watermark_input_paste, R.id.watermark_input_clear, R.id.watermark_input_parse, R.id.watermark_video_copy, R.id.watermark_video_save})
    public void onUserAction(View view) {
        if (view.getId() == R.id.watermark_input_paste) {
            TCAgent.onEvent(this, "WATERMARK_INPUT_PASTE");
            StatService.trackCustomEvent(this, "WATERMARK_INPUT_PASTE");
            ClipData clipData = clipboardManager.getPrimaryClip();
            // Shows the copy-first toast when there is no clip, no first item, no text, or text
            // equal to the empty string; anything else goes on to link detection.
            if (clipData == null || (clipData != null && clipData.getItemAt(0) == null) || (clipData != null && clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() == null) || (clipData != null && clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() != null && "".equals(clipData.getItemAt(0).getText()))) {
                ToastUtils.showBottomToast("请先复制链接到粘贴板");
            } else {
                pasteFromClipboard();
            }
        } else if (view.getId() == R.id.watermark_input_clear) {
            TCAgent.onEvent(this, "WATERMARK_INPUT_CLEAR");
            StatService.trackCustomEvent(this, "WATERMARK_INPUT_CLEAR");
            clearInput();
        } else if (view.getId() == R.id.watermark_input_parse) {
            TCAgent.onEvent(this, "WATERMARK_INPUT_PARSE");
            StatService.trackCustomEvent(this, "WATERMARK_INPUT_PARSE");
            parseVideoUrl();
        } else if (view.getId() == R.id.watermark_video_copy) {
            // The action is stored before branching, so the immediate path and the after-ad path
            // both read it in performPendingAction.
            pendingAction = 0x00F1;//复制
            if (needWatchVideo) {
                ToastUtils.showTopToast("看完视频即可复制视频地址");
                // The popup gets the action code and calls back onWatchAction, which loads the
                // reward ad.
                new WatchRewardVideoPopup(this, pendingAction).show();
            } else {
                performPendingAction();
            }
        } else if (view.getId() == R.id.watermark_video_save) {
            pendingAction = 0x00F2;//保存视频
            if (needWatchVideo) {
                ToastUtils.showTopToast("看完视频即可保存视频到相册");
                new WatchRewardVideoPopup(this, pendingAction).show();
            } else {
                performPendingAction();
            }
        }
    }

    @Override
    public void onWatchAction() {
        loadRewardVideo();
    }

    @OnClick({R.id.back})
    public void onLeftPage() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player so playback stops while the activity is not in front.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the task stops the static-tick chain from updating views after destroy, and the
        // gdt banner view held by this activity is destroyed.
        handler.removeCallbacks(parseProgressTask);
        if (gdtExpressAdView != null) {
            gdtExpressAdView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen rescans the clipboard. An already-added popup is dismissed
        // first, so at most one is on screen, and a supported link reopens it with the current
        // URL.
        if (linkPopup != null && linkPopup.isAdded()) {
            linkPopup.dismiss();
        }
        checkClipboardLink();
    }
}

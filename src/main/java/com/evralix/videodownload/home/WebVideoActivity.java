/*
 * Drives a screen that takes a web page link, loads it in a hidden WebView, and picks out an mp4
 * address from the resources the page loads. The flow starts when a link arrives from the
 * clipboard (checkClipboardForUrl, on resume or paste) or the parse button, and reaches
 * loadInputUrl, which resets state and starts the dot animation. A tap on the get-video button
 * then plays the found address and rolls whether copy or save must wait for a reward ad. Copy and
 * save store their choice in pendingAction, and handleCopyOrSave runs it either at once or when
 * the TT or GDT reward ad closes. Banner and reward ad networks are each chosen by a weighted roll
 * over remote config.
 */
package com.evralix.videodownload.home;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.TTAdManagerHolder;
import com.evralix.videodownload.api.VDMockAPI;
import com.evralix.videodownload.api.bean.RateBean;
import com.evralix.videodownload.api.bean.VideoParseRecord;
import com.evralix.videodownload.api.bean.WeightBean;
import com.evralix.videodownload.base.BaseActivity;
import com.evralix.videodownload.utils.CommonUtils;
import com.evralix.videodownload.utils.MediaType;
import com.evralix.videodownload.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Implements the link popup's confirm callback and the reward popup's watch callback, so both
 * popups report back here and continue the parse and copy/save flows.
 */
public class WebVideoActivity extends BaseActivity implements LinkDiscoveryWebVideoPopup.LinkConfirmListener, WatchRewardVideoPopup.OnWatchActionListener {

    @BindView(R.id.page_title)
    TextView mTitle;
    @BindView(R.id.web_video_input_url)
    EditText webvideoInputUrl;
    @BindView(R.id.web_video_title)
    TextView webVideoTitle;
    @BindView(R.id.web_video_parse_container)
    ViewGroup webVideoParsing;
    @BindView(R.id.web_video_browser)
    WebView mBrowser;
    @BindView(R.id.web_video_tips)
    TextView webVideoTips;
    @BindView(R.id.web_video_output_group)
    ViewGroup gWebVideoOutput;
    @BindView(R.id.web_video_copy)
    Button webVideoCopy;
    @BindView(R.id.web_video_save)
    Button webVideoSave;
    @BindView(R.id.web_video_player)
    JZVideoPlayer webVideoPlayer;
    @BindView(R.id.web_video_input_parse)
    TextView webVideoInputParse;
    @BindView(R.id.video_save_done)
    TextView webVideoSaveDone;
    @BindView(R.id.banner_container)
    ViewGroup webVideoBanner;

    // Clipboard manager
    private ClipboardManager clipboard;
    /**
     * Created fresh by saveVideo and dismissed by the download listener's completed or error
     * callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the WebChromeClient from the page title and written into the saved record;
     * loadInputUrl clears it before each load.
     */
    private String pageTitle = "";
    /**
     * Written from background threads in onLoadResource and read on the UI thread, hence volatile.
     * An empty string means no mp4 has been found yet, and several methods test for exactly that.
     */
    private volatile String videoUrl = "";
    /**
     * Reused across clipboard checks; onResume dismisses it before checking again so a stale popup
     * does not stay over the new one.
     */
    private LinkDiscoveryWebVideoPopup linkPopup;
    /**
     * Result of the weighted banner roll: 1 loads the TT banner, 2 the GDT banner. If the config
     * parse throws, the previous value, 1 at first, is kept.
     */
    private int bannerAdType = 1;
    /**
     * Same kind of roll as bannerAdType but for the reward ad that gates copy and save, chosen
     * again each time loadRewardVideo runs.
     */
    private int copySaveAdType = 1;
    /**
     * Set by rollWatchVideo each time the output is shown; copy and save clicks read it to decide
     * whether a reward ad must be watched first.
     */
    private boolean watchVideoRequired = false;
    /**
     * Created with the activity on the main thread, so the parse animation it posts runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * handleCopyOrSave treats 241 as copy and 242 as save; any other value, such as this starting
     * value or the 0 stored after each action, only shows a thank-you toast.
     */
    private int pendingAction = 240;

    /**
     * Static, so the count is shared by every instance of this activity; loadInputUrl resets it to
     * 0 before each parse.
     */
    private static int parseDotIndex = 0;
    private static String[] parseDots = {".", "..", "..."};

    /**
     * Created in onCreateSetup and used for both the TT banner and the TT reward video requests.
     */
    private TTAdNative adNative;
    // 穿山甲banner
    private TTNativeExpressAd expressAd;
    // 激励广告
    private TTRewardVideoAd rewardVideoAd;
    // GDT  Banner
    private NativeExpressAD gdtExpressAd;
    /**
     * Kept so a newly loaded GDT banner can destroy the previous view and onDestroy can release
     * the current one.
     */
    private NativeExpressADView gdtExpressView;
    // GDT 激励广告
    private RewardVideoAD gdtRewardVideoAd;

    /**
     * Ignores a null context instead of building an intent.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_video_activity;
    }

    @Override
    protected void onCreateSetup(Bundle savedInstanceState) {
        super.onCreateSetup(savedInstanceState);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        adNative = TTAdManagerHolder.get().createAdNative(this);
    }

    @Override
    public void onConfirm(String url) {
        TCAgent.onEvent(this, "WEB_VIDEO_LINK_DIS_CONFIRM");
        StatService.trackCustomEvent(this, "WEB_VIDEO_LINK_DIS_CONFIRM");
        loadInputUrl();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTitle.setText(R.string.web_video_title);
        // For two channel names while in audit, a different tip text is shown; every other case
        // uses the default description.
        if (("huawei".equals(CommonUtils.getChannel()) || "qihoo".equals(CommonUtils.getChannel())) && VDMockAPI.isInAudit()) {
            webVideoTips.setText(R.string.web_video_desc_huawei);
        } else {
            webVideoTips.setText(R.string.web_video_desc);
        }

        mBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles starting with "http" are skipped so a bare URL shown before the real
                // title loads does not overwrite pageTitle.
                if (title != null && !title.startsWith("http")) {
                    Log.i(TAG, "Title : " + title);
                    pageTitle = title;
                    webVideoTitle.setText(title);
                }
            }
        });
        mBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, final String url) {
                // Each resource gets its own thread so that MediaType.getContentType does not run
                // on the UI thread. Every match overwrites videoUrl, so with several mp4 resources
                // the last one to be checked wins.
                new Thread() {
                    @Override
                    public void run() {
                        if (url != null) {
                            String contentType = MediaType.getContentType(url);
                            if (contentType != null && "video/mp4".equals(contentType)) {
                                videoUrl = url;
                                Log.i(TAG, "Video Url:" + videoUrl);
                            }
                        }
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        WebSettings webSettings = mBrowser.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        String appCachePath = mBrowser.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets http resources load inside https pages so their
            // media requests still reach onLoadResource; the setting exists only from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        CookieManager.getInstance().setAcceptCookie(true); // 接收cookie

        String userAgent = webSettings.getUserAgentString();
        // A fixed mobile user agent is used only when the WebView reports none; the same string is
        // sent as the User-Agent header when saving.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "Mozilla/5.0 (Linux; U; Android 5.0; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        }
        webSettings.setUserAgentString(userAgent);
        mBrowser.loadUrl("");
        // 审核中不加载横幅广告
        if (!VDMockAPI.isInAudit()) {
            loadHomeBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player while the activity is in the background and resumes it in onResume.
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending animation tick stops it from updating views after the activity is
        // gone.
        handler.removeCallbacks(parseDotsRunnable);
        mBrowser.destroy();
        if (gdtExpressView != null) {
            gdtExpressView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismissing first means the check below can show the popup again with whatever link is
        // now on the clipboard.
        if (linkPopup != null && linkPopup.isAdded()) {
            linkPopup.dismiss();
        }
        checkClipboardForUrl();
        JZVideoPlayer.goOnPlayOnResume();
    }

    /**
     * Downloads videoUrl to a new file named by the current time in milliseconds, for example
     * DCIM/Fani/1700000000000.mp4, then records it in the database; it assumes videoUrl is
     * non-empty, which handleCopyOrSave checks.
     */
    public void saveVideo() {
        createSaveDirectory();
        // The user can cancel the dialog. Otherwise it is dismissed by both the success and the
        // failure callback.
        progressDialog = ProgressDialog.show(this, "提示", "正在保存视频", false, true);

        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String directory = sdCard + "/DCIM/Fani/";
        String name = directory + System.currentTimeMillis() + ".mp4";
        FileDownloader.getImpl().create(videoUrl)
                .setPath(name)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 5.0; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1")
                .setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // The media scan broadcast makes the gallery pick up the new file; it is sent only
                // when the file exists.
                File file = new File(task.getTargetFilePath());
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
                Log.i(TAG, "Video save to :" + file.getPath());
                progressDialog.dismiss();
                // 成功录入数据库
                VideoParseRecord record = new VideoParseRecord(
                        null,
                        pageTitle,
                        webvideoInputUrl.getEditableText().toString(),
                        videoUrl,
                        task.getTargetFilePath(),
                        task.getLargeFileTotalBytes(),
                        System.currentTimeMillis());
                // The record ties the page title and the typed link to the resolved video address,
                // local path and size; the first field is passed as null.
                SQLHelper.getInstance(VDApplication.getContext()).addVideoParseRecord(record);
                ToastUtils.showBottomToast("视频已保存到相册");
                webVideoSaveDone.setVisibility(View.VISIBLE);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                progressDialog.dismiss();
                ToastUtils.showBottomToast("视频保存失败");
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
        }).start();
    }

    /**
     * Makes only the last folder level and ignores the result; FileDownloader is given the full
     * path in saveVideo.
     */
    public void createSaveDirectory() {
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dcimDirectory = sdCard + "/DCIM/";
        String fanDirectory = dcimDirectory + "/Fani";
        new File(fanDirectory).mkdir();
    }

    @OnClick(R.id.iv_page_back)
    public void onPageBack() {
        onBackPressed();
    }

    /**
     * Reads only the first clip item; a missing clip, item or text returns without changing
     * anything.
     */
    private void checkClipboardForUrl() {
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) {
            return;
        }
        ClipData.Item item = clip.getItemAt(0);
        if (item == null || item.getText() == null) {
            return;
        }
        Matcher m = Patterns.WEB_URL.matcher(item.getText().toString());
        // Every URL in the text is handled in turn. With several links, the last one that is not a
        // watermark link is left in the input field, and the popup is shown once with it.
        String found = null;
        while (m.find()) {
            // Links that VDMockAPI flags as watermark videos are not put in the input; a toast
            // sends the user to the watermark removal feature instead.
            if (VDMockAPI.isWatermarkVideo(m.group())) {
                ToastUtils.showTopToast("本链接支持无水印提取，请使用无痕去水印功能");
            } else {
                webvideoInputUrl.setText(m.group());
                found = m.group();
            }
        }
        if (found != null) {
            if (linkPopup == null) {
                linkPopup = new LinkDiscoveryWebVideoPopup();
            }
            // New arguments are set on each show so the popup displays the latest link.
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_URL", found);
            linkPopup.setArguments(bundle);
            linkPopup.show(getSupportFragmentManager(), LinkDiscoveryDialog.class.getSimpleName());
        }
    }

    // 解析中的省略号动画，超过次数后提示失败
    private Runnable parseDotsRunnable = new Runnable() {
        // Runs every 500 ms on the UI thread after loadInputUrl posts it; it does not stop when an
        // mp4 is found, only on timeout or through stopParseAnimation.
        @Override
        public void run() {
            // Ends on the call after index 20, that is after 21 ticks of 500 ms, about 10.5
            // seconds from the first tick, failing only if no mp4 was found. The index modulo 3
            // cycles the suffix through one, two and three dots.
            if (parseDotIndex > 20) {
                // The chain ends here without reposting; showParseFailed only toasts when videoUrl
                // is still empty.
                showParseFailed();
            } else {
                int index = parseDotIndex++ % 3;
                webVideoInputParse.setText("解析中" + parseDots[index]);
                // 每500ms执行一次runnable
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Stops the animation, hides the parsing view, plays videoUrl and rolls whether copy and save
     * need a reward ad; each call rolls again.
     */
    public void showVideoOutput() {
        stopParseAnimation();
        webVideoParsing.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webVideoParsing.setVisibility(View.GONE);
                webVideoBanner.setVisibility(View.GONE);
                gWebVideoOutput.setVisibility(View.VISIBLE);
                if (clipboard != null) {
                    // Replacing the clip with empty text means the next onResume check finds no
                    // URL and does not offer the same link again.
                    ClipData clipData = ClipData.newPlainText(null, "");
                    clipboard.setPrimaryClip(clipData);
                }
                try {
                    webVideoPlayer.setUp(videoUrl, 0, "");
                    webVideoPlayer.startVideo();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                Drawable drawable;
                if (rollWatchVideo()) {
                    drawable = getResources().getDrawable(R.drawable.video_play); // 需观看广告
                } else {
                    drawable = getResources().getDrawable(R.drawable.video_play_20); // 无广告
                }
                // setCompoundDrawables draws using the drawable's bounds, so they must be set
                // first or the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                webVideoCopy.setCompoundDrawables(drawable,null,null,null);
                webVideoSave.setCompoundDrawables(drawable,null,null,null);
            }
        });
    }

    /**
     * Removes any pending tick and restores the button label, so it can be called both on timeout
     * and when output is shown.
     */
    private void stopParseAnimation() {
        handler.removeCallbacks(parseDotsRunnable);
        webVideoInputParse.setText("去解析");
    }

    private void showParseFailed() {
        stopParseAnimation();
        if ("".equals(videoUrl)) {
            ToastUtils.showBottomToast("很抱歉，未找到视频内容。\n吐槽一下，我们将会改进！");
        }
    }

    /**
     * Clears the previous result before loading so onLoadResource starts from an empty videoUrl.
     * Removing callbacks before posting makes sure only one animation chain runs when parse is
     * tapped again mid-animation.
     */
    private void loadInputUrl() {
        videoUrl = "";
        pageTitle = "";
        JZVideoPlayer.releaseAllVideos();
        gWebVideoOutput.setVisibility(View.GONE);
        mBrowser.loadUrl(webvideoInputUrl.getEditableText().toString());
        webVideoBanner.setVisibility(View.GONE);
        webVideoParsing.setVisibility(View.VISIBLE);
        webVideoSaveDone.setVisibility(View.GONE);
        parseDotIndex = 0;
        handler.removeCallbacks(parseDotsRunnable);
        handler.post(parseDotsRunnable);
    }

    private void loadHomeBanner() {
        try {
            // The config value is a JSON list of key and weight pairs; the default gives keys 1
            // and 2 a weight of 5 each. Any key other than 1 or 2 loads no banner.
            String bannerWeights = StatConfig.getCustomProperty("ADW_HOME_BANNER", "[{\"key\":1,\"weight\":5},{\"key\":2,\"weight\":5}]");
            ArrayList<WeightBean> list = CommonUtils.gson.fromJson(bannerWeights, new TypeToken<ArrayList<WeightBean>>(){}.getType());
            bannerAdType = CommonUtils.getWeightedRandom(list);
        } catch (Exception e){
            e.printStackTrace();
        }

        if (bannerAdType == 1){
            loadTTBanner();
        } else if (bannerAdType == 2){
            loadGdtBanner();
        }
    }

    /**
     * Set when a TT banner is handed to render, so onRenderFail can log how long rendering took.
     */
    private long expressLoadStartTime = 0L;
    /**
     * Set to true on the first download-active callback and never cleared in this class.
     */
    private boolean appDownloadActive = false;
    /**
     * Asks TT for one express ad of width 320 with the height left at 0; the view is added only
     * once it renders, and a load error clears the container.
     */
    private void loadTTBanner() {
        // 清空已有广告
        webVideoBanner.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320,0)
                .setImageAcceptedSize(640, 320)
                .build();
        adNative.loadNativeExpressAd(adSlot,new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                webVideoBanner.removeAllViews();
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result leaves the container as it was.
                if (list == null || list.size() == 0)  {
                    return;
                }
                expressAd = list.get(0);
                setupExpressAd(expressAd);
                expressLoadStartTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }

    /**
     * Hooks render and dislike callbacks; the download listener is added only for ads whose
     * interaction type matches the app check below.
     */
    private void setupExpressAd(TTNativeExpressAd expressAd){
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }
            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:" + (System.currentTimeMillis() - expressLoadStartTime));
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first keeps at most one banner in the container.
                webVideoBanner.removeAllViews();
                webVideoBanner.addView(view);
            }
        });

        setupDislike(expressAd,true);

        //判断模板是否为App
        if (expressAd.getInteractionType() != 4)  {
            return;
        }

        expressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!appDownloadActive) {
                    appDownloadActive = true;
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
     * With useCustom, as setupExpressAd passes, a custom dialog is used only when the ad has
     * filter words; with none, no dislike handling is set. Either path clears the banner once the
     * user picks a reason.
     */
    private void setupDislike(TTNativeExpressAd ad, boolean useCustom){
        if (useCustom){
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setFilterSelectListener(new DislikeDialog.FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterWord filterWord) {
                    webVideoBanner.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
        } else {
            ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSelected(int position, String value) {
                    webVideoBanner.removeAllViews();
                }
            });
        }
    }

    /**
     * Requests one full-width, auto-height GDT banner; the loaded view is added straight away and
     * rendering is only logged.
     */
    private void loadGdtBanner(){
        gdtExpressAd = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                Log.i(TAG, "GDT:onADLoaded");
                // The earlier GDT view is destroyed before being replaced, so only the newest one
                // stays alive.
                if (gdtExpressView != null) {
                    gdtExpressView.destroy();
                }
                gdtExpressView = list.get(0);
                gdtExpressView.render();
                if (webVideoBanner.getChildCount() > 0){
                    webVideoBanner.removeAllViews();
                }
                webVideoBanner.addView(gdtExpressView);
                webVideoBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, "GDT:onNoAD");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "GDT:onADCloseOverlay");
            }
        });
        gdtExpressAd.loadAD(1);
    }

    /**
     * The default config enables the gate with a rate of 0.3, so Math.random() below 0.3 requires
     * an ad, about three times in ten. Disabled config, a parse error or a miss all give false.
     */
    private boolean rollWatchVideo() {
        try {
            String watchVideoRate = StatConfig.getCustomProperty("ADR_NEED_WATCH_VIDEO", "{\"enable\":true, \"rate\":0.3}");
            RateBean rateBean = CommonUtils.gson.fromJson(watchVideoRate, new TypeToken<RateBean>(){}.getType());
            if (rateBean.isEnable() && Math.random() < rateBean.getRate()){
                watchVideoRequired = true;
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        watchVideoRequired = false;
        return false;
    }

    /**
     * Rolls between TT and GDT reward ads with the same weight format as the banner and logs the
     * load event; a key other than 1 or 2 loads nothing, so the action never runs.
     */
    private void loadRewardVideo() {
        try {
            String adWeights = StatConfig.getCustomProperty("ADW_COPY_SAVE", "[{\"key\":1,\"weight\":5},{\"key\":2,\"weight\":5}]");
            ArrayList<WeightBean> list = CommonUtils.gson.fromJson(adWeights, new TypeToken<ArrayList<WeightBean>>(){}.getType());
            copySaveAdType = CommonUtils.getWeightedRandom(list);
        } catch (Exception e){
            e.printStackTrace();
        }

        StatService.trackCustomEvent(this, "LOAD_REWARD_VIDEO_WEB_VIDEO");
        TCAgent.onEvent(this, "LOAD_REWARD_VIDEO_WEB_VIDEO");

        if (copySaveAdType == 1){
            loadTTRewardVideo();
        } else if (copySaveAdType == 2){
            loadGdtRewardVideo();
        }
    }

    /**
     * Requests the TT reward video and shows it as soon as it loads; the pending copy or save runs
     * when the ad is closed.
     */
    private void loadTTRewardVideo(){
        Log.i(TAG, "TT - loadTTRewardVideo");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("开启任务奖励")
                .setRewardAmount(1)
                .setUserID(CommonUtils.getDeviceId())
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error nothing calls handleCopyOrSave, so pendingAction stays set until
                // the next copy or save tap.
                Log.e(TAG, String.format("loadRewardVideoAd:onError-%d, %s", code, message));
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
                        // Runs the pending action on close whether the video was completed or
                        // skipped.
                        handleCopyOrSave();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete");
                        TCAgent.onEvent(WebVideoActivity.this, "TT_REWARD_VIDEO_WEB_VIDEO");
                        StatService.trackCustomEvent(WebVideoActivity.this, "TT_REWARD_VIDEO_WEB_VIDEO");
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
                rewardVideoAd.showRewardVideoAd(WebVideoActivity.this);
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    /**
     * The GDT reward ad is shown from onADLoad; closing it runs the pending action, and completion
     * is tracked with the same event name as the TT path.
     */
    private void loadGdtRewardVideo() {
        Log.i(TAG, "GDT - loadGDTRewardVideo");
        gdtRewardVideoAd = new RewardVideoAD(this, "YOUR_GDT_APP_ID","YOUR_GDT_REWARD_POS_ID", new RewardVideoADListener(){
            @Override
            public void onADClick() {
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
            public void onADClose() {
                handleCopyOrSave();
            }

            @Override
            public void onVideoComplete() {
                TCAgent.onEvent(WebVideoActivity.this, "TT_REWARD_VIDEO_WEB_VIDEO");
                StatService.trackCustomEvent(WebVideoActivity.this, "TT_REWARD_VIDEO_WEB_VIDEO");
            }

            @Override
            public void onADLoad() {
                Log.i(TAG, "GDT - onADLoad ");
                gdtRewardVideoAd.showAD();
            }

            @Override
            public void onError(AdError adError) {
                Log.i(TAG, "GDT - onError " + adError.getErrorMsg());
            }

            @Override
            public void onVideoCached() {
                Log.i(TAG, "GDT - onVideoCached ");
            }
        });
        gdtRewardVideoAd.loadAD();
    }

    @Override
    public void onWatchAction() {
        loadRewardVideo();
    }

    /**
     * Runs the action stored in pendingAction, then hides the output, shows the banner container
     * and resets pendingAction to 0 so a later ad close shows only the thank-you toast. Copy with
     * no video does nothing, while save with no video shows a not-found toast.
     */
    private void handleCopyOrSave() {
        StatService.trackCustomEvent(this, "COPY_OR_SAVE");
        TCAgent.onEvent(this, "COPY_OR_SAVE");
        if (pendingAction == 241){
            if (!"".equals(videoUrl)) {
                ClipData clipData = ClipData.newPlainText("VideoUrl", videoUrl);
                clipboard.setPrimaryClip(clipData);
                ToastUtils.showBottomToast("视频地址已复制到粘贴板");
            }
        } else if (pendingAction == 242){
            if (!"".equals(videoUrl)) {
                saveVideo();
            } else {
                ToastUtils.showBottomToast("未找到已解析短视频");
            }
        } else {
            ToastUtils.showBottomToast("多谢支持");
        }

        JZVideoPlayer.releaseAllVideos();
        gWebVideoOutput.setVisibility(View.GONE);
        webVideoBanner.setVisibility(View.VISIBLE);
        pendingAction = 0;
    }

    @OnClick({R.id.web_video_input_paste, R.id.web_video_input_clear, R.id.web_video_input_parse, R.id.web_video_copy, R.id.web_video_save, R.id.web_video_getthevideo})
    public void onUserAction(View view) {
        if (view.getId() == R.id.web_video_input_paste) {
            TCAgent.onEvent(this, "WEB_VIDEO_INPUT_PASTE");
            StatService.trackCustomEvent(this, "WEB_VIDEO_INPUT_PASTE");
            ClipData clipData = clipboard.getPrimaryClip();
            // An empty or missing first clip item shows a prompt to copy a link first instead of
            // checking the clipboard.
            if (clipData != null && clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() != null && !"".equals(clipData.getItemAt(0).getText())) {
                checkClipboardForUrl();
            } else {
                ToastUtils.showBottomToast("请先复制链接到粘贴板");
            }
        } else if (view.getId() == R.id.web_video_input_clear) {
            TCAgent.onEvent(this, "WEB_VIDEO_INPUT_CLEAR");
            StatService.trackCustomEvent(this, "WEB_VIDEO_INPUT_CLEAR");
            webvideoInputUrl.setText("");
        } else if (view.getId() == R.id.web_video_input_parse) {
            TCAgent.onEvent(this, "WEB_VIDEO_INPUT_PARSE");
            StatService.trackCustomEvent(this, "WEB_VIDEO_INPUT_PARSE");
            // Parsing needs a non-empty input; the text is loaded as it is.
            if (!"".equals(webvideoInputUrl.getEditableText().toString())) {
                loadInputUrl();
            } else {
                ToastUtils.showBottomToast("请先复制链接到粘贴板");
            }
        } else if (view.getId() == R.id.web_video_copy) {
            // The action is stored before branching so that either path, direct or after the
            // reward ad, reads the same value.
            pendingAction = 241;
            if (watchVideoRequired) {
                ToastUtils.showTopToast("看完视频即可复制视频地址");
                new WatchRewardVideoPopup(this, pendingAction).show();
            } else {
                handleCopyOrSave();
            }
        } else if (view.getId() == R.id.web_video_save) {
            pendingAction = 242;
            if (watchVideoRequired) {
                ToastUtils.showTopToast("看完视频即可保存视频到相册");
                new WatchRewardVideoPopup(this, pendingAction).show();
            } else {
                handleCopyOrSave();
            }
        }  else if (view.getId() == R.id.web_video_getthevideo) {
            StatService.trackCustomEvent(this, "WEB_VIDEO_GET_VIDEO");
            TCAgent.onEvent(this, "WEB_VIDEO_GET_VIDEO");
            // Shows output even when videoUrl is still empty; the player is then set up with an
            // empty address.
            showVideoOutput();
        }
    }
}

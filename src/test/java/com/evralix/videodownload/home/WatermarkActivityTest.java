/*
 * Drives the watermark screen end to end against the StandInServer: a pasted or typed link is
 * parsed, the result shows a title and a player, and copy and save act on the video address. The
 * package-level helpers until, click, setUp, savedFile and reset are shared. setUp must run before
 * the activity is built and reset after each test, because the debounce flag, the StatConfig
 * values, CommonUtils.random and the downloader's service binding are static and outlive one test.
 * Other tests cover the reward-gated copy, the banner's dislike dialog, and the paste and parse
 * error toasts.
 */
package com.evralix.videodownload.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.videodownload.R;
import com.evralix.videodownload.api.SQLHelper;
import com.evralix.videodownload.api.bean.VideoParseRecord;
import com.evralix.videodownload.utils.CommonUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.stat.StatConfig;

import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import cn.jzvd.JZVideoPlayer;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WatermarkActivityTest {

    /**
     * The address the parsed link should resolve to, and what copy puts on the clipboard.
     */
    static final String VIDEO = "http://share.appserver.example/video/dy_evening_lake_sunset.mp4";
    /**
     * The link whose parse is expected to succeed.
     */
    private static final String LINK = "https://v.douyin.com/AbC123xy/";

    private WatermarkActivity activity;
    private ClipboardManager clipboard;

    /** Runs the main looper until done holds, for up to 10 s of work on real threads. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a 50 ms real sleep, each with 100 ms of looper time: about 10 s real and
        // 20 s simulated. The final check turns a timeout into a failed assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** ButterKnife takes the next click only after its re-enable post has run. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts FileDownloader's in-process service as Android would; no reward gate unless a test sets one. */
    static void setUp() {
        StandInServer.ensureRunning();
        // a re-enable post left by an earlier test went with that test's looper
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Flags 0 and start id 1; the service is created and started in this process.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // The gated test overwrites this key with rate 1 after setUp and before parsing.
        StatConfig.values.put("ADR_NEED_WATCH_VIDEO", "{\"enable\":true, \"rate\":0}");
        // weighted choices (banner, reward ad) take the first network
        CommonUtils.random = new Random() {
            @Override
            public int nextInt(int bound) {
                // Only nextInt(int) is overridden; the other Random methods still give real
                // values.
                return 0;
            }
        };
    }

    static File savedFile(String path) {
        File file = new File(path);
        // A saved video must sit directly in DCIM/Fani on external storage and be non-empty; the
        // file is returned so its length can be compared.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Fani"), file.getParentFile());
        assertTrue(file.length() > 0);
        return file;
    }

    @Before
    public void open() {
        setUp();
        // Built after setUp, so the flag, the service and the config are in place when the
        // activity is created.
        activity = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Also stops FileDownloader's service, which goes with this test, so the next test starts one. */
    static void reset() {
        // The whole map is cleared, so any key a test added is removed too.
        StatConfig.values.clear();
        CommonUtils.random = new Random();
        FileDownloader.getImpl().unBindService();
    }

    @After
    public void tearDown() {
        reset();
    }

    private void parse(String link) {
        ((TextView) activity.findViewById(R.id.watermark_input_url)).setText(link);
        // The click goes through the debounce helper, so a second parse in the same test is not
        // dropped.
        click(activity.findViewById(R.id.watermark_input_parse));
    }

    private void parsePublished() throws InterruptedException {
        parse(LINK);
        // The output group turning visible shows the parse response was handled.
        until(() -> activity.findViewById(R.id.watermark_output_group).getVisibility() == View.VISIBLE);
    }

    private String clip() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void parsesAClipboardLinkAndCopiesTheAddress() throws Exception {
        // The link sits inside other text, and the popup must show the link alone.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "分享视频 " + LINK));
        click(activity.findViewById(R.id.watermark_input_paste));
        // The popup is a DialogFragment found by its tag; its AlertDialog holds the message and
        // the buttons.
        AlertDialog popup = (AlertDialog) ((LinkDiscoveryDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("LinkDiscoveryDialog")).getDialog();
        assertEquals(LINK, ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // Accepting the popup starts the parse without a separate parse click.
        click(popup.getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> activity.findViewById(R.id.watermark_output_group).getVisibility() == View.VISIBLE);
        assertEquals("湖边的日落", ((TextView) activity.findViewById(R.id.watermark_video_title)).getText().toString());
        assertEquals(VIDEO, ((JZVideoPlayer) activity.findViewById(R.id.watermark_video_player)).getCurrentUrl());

        click(activity.findViewById(R.id.watermark_video_copy));
        assertEquals(VIDEO, clip());
        assertEquals("视频地址已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesTheVideoWithItsRecord() throws Exception {
        parsePublished();
        click(activity.findViewById(R.id.watermark_video_save));
        until(() -> activity.findViewById(R.id.video_save_done).getVisibility() == View.VISIBLE);

        VideoParseRecord record = SQLHelper.getInstance(activity).getVideoParseRecordFromIndex(0).get(0);
        assertEquals("湖边的日落", record.getTitle());
        assertEquals(LINK, record.getUrl());
        assertEquals("抖音", record.getSource());
        assertEquals(savedFile(record.getPath()).length(), record.getSize());
        assertEquals("视频已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gatedCopyGoesThroughTheOfferAndTheRewardAd() throws Exception {
        // This replaces setUp's rate 0, so copying now goes through the reward offer.
        StatConfig.values.put("ADR_NEED_WATCH_VIDEO", "{\"enable\":true, \"rate\":1}");
        parsePublished();
        Button copy = activity.findViewById(R.id.watermark_video_copy);
        // The gated copy button carries the play icon as its left drawable.
        assertEquals(R.drawable.video_play, shadowOf(copy.getCompoundDrawables()[0]).getCreatedFromResId());

        click(copy);
        assertEquals("看完视频即可复制视频地址", ShadowToast.getTextOfLatestToast());
        WatchRewardVideoPopup popup = (WatchRewardVideoPopup) ShadowDialog.getLatestDialog();
        assertEquals("复制下载链接", ((TextView) popup.findViewById(R.id.watch_video_title)).getText().toString());
        // The clipboard holds empty text until the reward popup is confirmed.
        assertEquals("", clip());

        // With random fixed at 0 the first network is used; confirming closes the popup, and the
        // copy is done once the click's idle has run.
        click(popup.findViewById(R.id.watch_video_ok));
        assertFalse(popup.isShowing());
        assertEquals(VIDEO, clip());
    }

    @Test
    public void bannerShowsAndADislikePickClearsIt() {
        // Idle lets the banner load post its view into the container.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());

        // Child 1 of the banner view opens the dislike dialog.
        click(((ViewGroup) banner.getChildAt(0)).getChildAt(1));
        DislikeDialog dislike = (DislikeDialog) ShadowDialog.getLatestDialog();
        ListView words = dislike.findViewById(R.id.dislike_list);
        assertEquals("不感兴趣", words.getAdapter().getItem(0));
        // A null view, position 0 and id 0 pick the first reason in the list.
        words.performItemClick(null, 0, 0);
        assertEquals(0, banner.getChildCount());
        assertFalse(dislike.isShowing());
    }

    @Test
    public void rejectsShortInputAndUnknownLinks() throws Exception {
        TextView parseButton = activity.findViewById(R.id.watermark_input_parse);
        // This eight-character input is rejected at once, with no wait, and the button keeps its
        // idle label.
        parse("v.douyin");
        assertEquals("请粘贴有效的短视频链接", ShadowToast.getTextOfLatestToast());
        assertEquals("去解析", parseButton.getText().toString());

        // A well-formed link the server doesn't know fails only after the request returns, hence
        // the wait.
        parse("https://v.douyin.com/NoSuch99/");
        until(() -> "解析失败，请检查短视频地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_output_group).getVisibility());
        assertEquals("去解析", parseButton.getText().toString());
        // After eleven more simulated seconds no other toast has replaced the failure one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("解析失败，请检查短视频地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoSupportedLinksShowOnePopupForTheLast() {
        String last = "https://v.kuaishou.com/8HjKa2Zx/";
        // Two supported links in one clip: the last one fills both the popup and the input field.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, LINK + " 还有 " + last));
        click(activity.findViewById(R.id.watermark_input_paste));
        AlertDialog popup = (AlertDialog) ((LinkDiscoveryDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("LinkDiscoveryDialog")).getDialog();
        assertEquals(last, ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        assertEquals(last, ((TextView) activity.findViewById(R.id.watermark_input_url)).getText().toString());
    }

    @Test
    public void pasteNeedsASupportedLinkOnTheClipboard() {
        // No clip has been set, so paste only toasts.
        click(activity.findViewById(R.id.watermark_input_paste));
        assertEquals("请先复制链接到粘贴板", ShadowToast.getTextOfLatestToast());

        // The text holds a long link on an unsupported host, which gives a different toast and
        // leaves the input empty.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "看看 https://www.example.com/v/12345678"));
        click(activity.findViewById(R.id.watermark_input_paste));
        assertEquals("未检测到支持的视频链接", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.watermark_input_url)).getText().toString());
    }
}

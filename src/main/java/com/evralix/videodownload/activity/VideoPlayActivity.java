/*
 * Plays one video passed in as a serialized VideoInfo, using its path as the player source, and
 * can download that source into the app's video_download folder. onCreate reads the extras, makes
 * sure the folder exists and calls setupPlayer, which shows a buffering dialog until the player is
 * prepared and restarts playback on completion. When the recommend flag is set, a download button
 * appears; it builds a file name from the URL and queues a ThinDownloadManager request whose
 * listener drives a circular progress overlay. A finished download is recorded in HistoryStore and
 * the screen hands over to VideoDetailActivity.
 */
package com.evralix.videodownload.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.tencent.stat.StatService;
import com.evralix.videodownload.R;
import com.evralix.videodownload.storage.HistoryStore;
import com.evralix.videodownload.model.VideoInfo;
import com.evralix.videodownload.utils.StorageUtils;

import java.io.File;

public class VideoPlayActivity extends BaseActivity {

    /**
     * The shared page delete button is used here as a share button; setupPlayer swaps its image
     * and share() handles its clicks.
     */
    @BindView(R.id.btn_page_delete) ImageButton btnShare;
    @BindView(R.id.general_video) VideoView mVideoView;
    @BindView(R.id.line_progress) CircleProgressBar cpProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.tv_page_title)
    TextView tvTitle;

    VideoInfo videoInfo;
    /**
     * Set from the extra_to_recommend flag; only when true is the download button shown.
     */
    boolean fromRecommend;

    private String videoUrl;
    private String downloadDir;
    private AlertDialog progressDialog;
    private TextView progressInfo;


    private void setupPlayer(){
        if(fromRecommend){
            tvDownload.setVisibility(View.VISIBLE);
        }
        tvTitle.setText("视频播放");
        // The buffering dialog opens before the path is set and is closed by the prepared listener
        // below.
        showProgressDialog();

        btnShare.setImageDrawable(getResources().getDrawable(R.drawable.btn_selector_page_share));
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissProgressDialog();

            }
        });
        // On completion the path is set again and playback restarted, so the video loops until the
        // screen is left.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.setVideoPath(videoUrl);
                mVideoView.start();
            }
        });
        mVideoView.start();
        mVideoView.requestFocus();
    }

    private void download(final String url, final String path) {
            Uri uri = Uri.parse(url);
            Uri fileUri = Uri.parse(path);
            // The destination is the plain file path parsed as a Uri; the completion listener
            // reopens that path as a File to read its size and modification time.
            DownloadRequest request = new DownloadRequest(uri)
                    .addCustomHeader("Auth-Token", "YourTokenApiKey")
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(fileUri)
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadContext(this)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int loadId) {
                            rlProgress.setVisibility(View.GONE);
                            cpProgress.setVisibility(View.GONE);

                            // A fresh record keeps the original title and long link but takes the
                            // local file path as path and the download URL as shortLink, so the
                            // downloaded list plays the saved copy.
                            VideoInfo info = new VideoInfo();
                            info.title = videoInfo.title;
                            info.path = path;
                            info.shortLink = url;
                            info.longLink = videoInfo.longLink;
                            info.size = new File(path).length();
                            info.date = new File(path).lastModified();

                            HistoryStore.saveVideo(info);
                            // After saving, this screen finishes and the downloaded list opens,
                            // which loads the new record from HistoryStore.
                            Intent i = new Intent(VideoPlayActivity.this, VideoDetailActivity.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onProgress(int loadId, long fileSize, long downloadedBytes, int progress) {
                            // Progress callbacks make the overlay visible, so it appears with the
                            // first progress report and hides again on completion or failure.
                            rlProgress.setVisibility(View.VISIBLE);
                            cpProgress.setVisibility(View.VISIBLE);
                            cpProgress.setProgress(progress);
                        }

                        @Override
                        public void onDownloadFailed(int loadId, int statusCode, String reason) {
                            rlProgress.setVisibility(View.GONE);
                            cpProgress.setVisibility(View.GONE);
                            Toast.makeText(VideoPlayActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });

        // A new ThinDownloadManager is created for each download request.
        new ThinDownloadManager().add(request);
    }

    private void showProgressDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        progressInfo = contentView.findViewById(R.id.tv_progress_info);
        progressInfo.setText("缓冲中");
        progressDialog = new AlertDialog.Builder(this).create();
        // The custom layout and width are applied to the dialog's window after show() has created
        // it.
        progressDialog.show();
        progressDialog.getWindow().setContentView(contentView);
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        params.gravity = Gravity.CENTER;
        // The screen density is cast to int before multiplying, so density 3.0 gives a dialog
        // width of 780 pixels.
        params.width = (int)dm.density * 260;
        progressDialog.getWindow().setAttributes(params);
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomEvent(this, "VIDEO_PLAY");
        setContentView(R.layout.layout_act_video_play);
        ButterKnife.bind(this);

        videoInfo = (VideoInfo) getIntent().getSerializableExtra("extra_video");
        fromRecommend = getIntent().getBooleanExtra("extra_to_recommend", false);
        // The playback source is the record's path, which for rows from the downloaded list is a
        // local file; the same value is used for sharing and downloading.
        videoUrl = videoInfo.path;

        // Downloads go under video_download in the app storage directory, created here if absent
        // so the download manager can write into it.
        downloadDir = StorageUtils.getStorageDir(this).getAbsolutePath() + "/video_download";
        File destDir = new File(downloadDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        setupPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btn_page_delete)
    public void share(){
        StorageUtils.shareVideo(this,videoUrl);
    }

    @OnClick(R.id.iv_page_back)
    public void toBack() {
        finish();
    }


    @OnClick(R.id.tv_download)
    public void toDownload(){
        // A null or empty source starts no download.
        if (videoUrl != null && !"".equals(videoUrl)) {
            // The file name is the 15 characters ending 5 before the URL's end: for a 60-character
            // URL it takes characters 40 to 54, dropping the last five.
            String shortName = videoUrl.substring(videoUrl.length() - 20, videoUrl.length() - 5);
            download(videoUrl, downloadDir + "/" + shortName + ".mp4");
        }
    }

}

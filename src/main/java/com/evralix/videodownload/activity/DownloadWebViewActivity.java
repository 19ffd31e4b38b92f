/*
 * Shows a shared link in a WebView, watches every resource the page loads for one whose content
 * type is video/mp4, and reveals a download button once such a resource is seen. start() passes
 * the link as the EXTRA_LINK extra, and onCreate reads it, prepares the download folder and calls
 * initWebView, which loads the page. Resource checks run on background threads and report back
 * through the handler, which changes the views on the UI thread. Tapping the button hands the last
 * detected URL to download(), whose listener drives the circular progress bar and, on completion,
 * records the file in history and opens VideoDetailActivity.
 */
package com.evralix.videodownload.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evralix.videodownload.api.VDMockAPI;
import com.evralix.videodownload.utils.MediaType;
import com.evralix.videodownload.utils.StorageUtils;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class DownloadWebViewActivity extends BaseActivity {

	@BindView(R.id.tv_page_title)
	TextView tvTitle;
	@BindView(R.id.webview_general)
	WebView mWebView;
	@BindView(R.id.download_video)
	ViewGroup tvDownload;
	@BindView(R.id.download_loading)
	GifImageView iconLoading;
	@BindView(R.id.dld_progress)
	CircleProgressBar cpProgress;
	@BindView(R.id.tv_remind)
	TextView tvRemind;
	@BindView(R.id.download_origin)
	TextView videoOrigin;

	/**
	 * Last title the page reported that does not start with "http"; it stays null if none arrives,
	 * and it becomes the saved video's title.
	 */
	private String pageTitle;
	private String downloadDir;
	private String link;
	/**
	 * URL of the most recent resource typed video/mp4; later matches overwrite earlier ones, so a
	 * download takes the last one found.
	 */
	private String videoUrl;

	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there even when a
	 * background check sends the message; message code 0xff hides the reminder and loading icon
	 * and shows the download button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0xff) {
				tvRemind.setVisibility(View.INVISIBLE);
				tvDownload.setVisibility(View.VISIBLE);
				iconLoading.setVisibility(View.INVISIBLE);
			}
		}
	};

	private void initWebView() {
		cpProgress.setMax(100);
		tvTitle.setText(R.string.dld_video_detail);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Skips titles beginning with "http", such as a bare URL shown while the page has
				// no real title, so the last readable title is kept.
				if (title != null && !title.startsWith("http"))
					pageTitle = title;
			}

		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with an http or https scheme load inside this same view; other schemes are
				// dropped, because true is returned in every case and the system never handles the
				// URL.
				if (url != null && url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, final String url) {

				// A new thread per resource keeps the content-type lookup off the WebView
				// callback; only an exact video/mp4 result records the URL and signals the
				// handler.
				new Thread() {
					@Override
					public void run() {
						if (url != null) {
							String urlType = MediaType.getContentType(url);
							if (urlType != null) {
								if ("video/mp4".equals(urlType)) {
									videoUrl = url;
									handler.sendEmptyMessage(0xff);
								}
							}
						}
					}
				}.start();
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");// 设置编码
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(mWebView.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		CookieManager.getInstance().setAcceptCookie(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}

		// Keeps the WebView's own user agent and substitutes the fixed mobile string only when
		// that value comes back empty.
		String userAgent = settings.getUserAgentString();
		// 默认 User-Agent 为空时使用固定的 Android User-Agent
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "Mozilla/5.0 (Linux; U; Android 5.0; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		}
		settings.setUserAgentString(userAgent);

		// Loading comes last so the clients and settings set above apply to the first request.
		mWebView.loadUrl(link);
	}

	/**
	 * @param mContext
	 * @param link
	 *            分享链接作为参数传入
	 */
	public static void start(Context mContext, String link) {
		// A null context returns without starting anything.
		if (mContext == null)
			return;
		Intent intent = new Intent(mContext, DownloadWebViewActivity.class);
		intent.putExtra("EXTRA_LINK", link);
		mContext.startActivity(intent);
	}

	/**
	 * Queues the file on a new ThinDownloadManager; the listener swaps the progress ring and the
	 * download button and, on success, builds the history record from the finished file.
	 */
	private void download(final String url, final String path) {
		Uri downloadUri = Uri.parse(url);
		Uri destinationUri = Uri.parse(path);// 下载路径
		final DownloadRequest taskRequest = new DownloadRequest(downloadUri)
				.addCustomHeader("Auth-Token", "YourTokenApiKey")
				.setRetryPolicy(new DefaultRetryPolicy())
				.setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.HIGH).setDownloadContext(DownloadWebViewActivity.this)
				.setDownloadListener(new DownloadStatusListener() {

					@Override
					public void onDownloadFailed(int taskId, int errorCode, String errorMessage) {
						cpProgress.setVisibility(View.INVISIBLE);
						tvDownload.setVisibility(View.VISIBLE);
						Toast.makeText(DownloadWebViewActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onProgress(int taskId, long totalBytes, long downloadedBytes, int progress) {
						tvDownload.setVisibility(View.INVISIBLE);
						cpProgress.setVisibility(View.VISIBLE);
						cpProgress.setProgress(progress);
					}

					@Override
					public void onDownloadComplete(int taskId) {
						cpProgress.setVisibility(View.INVISIBLE);
						// Size and modification time are read from the file at path once it is
						// complete; the page title, the detected video URL and the original shared
						// link go into the record before HistoryStore saves it.
						VideoInfo info = new VideoInfo();
						info.title = pageTitle;
						info.path = path;
						info.shortLink = url;
						info.longLink = link;
						info.size = new File(path).length();
						info.date = new File(path).lastModified();
						HistoryStore.saveVideo(info);// 保存到历史记录
						Intent intent = new Intent(DownloadWebViewActivity.this, VideoDetailActivity.class);
						startActivity(intent);
					}
				});
		new ThinDownloadManager().add(taskRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_act_webview);
		ButterKnife.bind(this);

		// Same key that start() writes; null when the activity is launched some other way.
		link = getIntent().getStringExtra("EXTRA_LINK");

		// The video_download folder under the storage directory is created up front so download()
		// can write into it.
		downloadDir = StorageUtils.getStorageDir(DownloadWebViewActivity.this).getAbsolutePath() + "/video_download";
		File dir = new File(downloadDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Runs after ButterKnife.bind because initWebView uses the bound views.
		initWebView();

		videoOrigin.setText(VDMockAPI.getVideoSource(link));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();// 停止网页中的视频,动画等
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();// 唤起视频，动画等
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	/** 返回键 **/
	@OnClick(R.id.rl_page_back)
	public void toBack() {
		finish();
	}

	/** 视频下载 **/
	@OnClick(R.id.download_video)
	public void toDownload() {
		// Does nothing until a video/mp4 resource has been detected.
		if (videoUrl != null && !"".equals(videoUrl)) {
			StatService.trackCustomEvent(this, "START_DOWNLOAD");
			tvDownload.setVisibility(View.GONE);
			// The name is the 15 characters ending five before the end of the URL: for a URL whose
			// last 20 characters are 0123456789abcdefghij it is 0123456789abcde. URLs shorter than
			// 20 characters make substring throw.
			String name = videoUrl.substring(videoUrl.length() - 20, videoUrl.length() - 5);// 默认用15位字符做视频名称
			final String path = downloadDir + "/" + name + ".mp4";
			download(videoUrl,path);
		}
	}

}

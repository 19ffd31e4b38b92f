/*
 * Shows a centred dialog that asks the user to watch an ad before copying a download link or
 * saving a video, with the wording chosen by the reward type passed in. Confirming calls back the
 * hosting activity, which must implement OnWatchActionListener, and both confirm and cancel then
 * close the dialog.
 */
package com.evralix.videodownload.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.videodownload.R;

public class WatchRewardVideoPopup extends AppCompatDialog {
  
  interface OnWatchActionListener {
    void onWatchAction();
  }
  
  public WatchRewardVideoPopup(Activity context, int rewardType) {
    super(context, R.style.DialogTheme);
    // The activity is cast to the listener, so passing one that does not implement
    // OnWatchActionListener throws ClassCastException here.
    listener = (OnWatchActionListener) context;
    this.rewardType = rewardType;
  }
  
  private OnWatchActionListener listener;
  
  @BindView(R.id.watch_video_title)
  TextView watchVideoTitle;
  @BindView(R.id.watch_video_tips)
  TextView watchVideoTips;
  @BindView(R.id.watch_video_ok)
  TextView watchVideoAction;
  
  @OnClick({R.id.watch_video_ok, R.id.watch_video_action_cancel})
  public void onClickAction(View view) {
    if (view.getId() == R.id.watch_video_ok) {
      if (listener != null) {
        listener.onWatchAction();
      }
    } else if (view.getId() == R.id.watch_video_action_cancel) {
    }
    // Runs for both buttons; on confirm it runs after the callback.
    dismiss();
  }
  
  /**
   * The constructor always overwrites this; only this exact value selects the copy-link wording,
   * and every other value selects the save-video wording.
   */
  private int rewardType = 0b11110001;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.watch_video_dlg);
    ButterKnife.bind(this);
    
    {
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.copyFrom(getWindow().getAttributes());
      // Makes the dialog 80% of the screen width, for example 864 px on a display 1080 px wide.
      params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8d);
      params.gravity = Gravity.CENTER;
      getWindow().setAttributes(params);
    }
    
    watchVideoTitle.setText(rewardType == 0b11110001 ? "复制下载链接" : "保存视频到相册");
    watchVideoTips.setText(rewardType == 0b11110001 ? "看30秒广告可免费复制" : "看30秒广告可免费保存");
    watchVideoAction.setText(rewardType == 0b11110001 ? "复制链接" : "保存视频");
  }
  
}

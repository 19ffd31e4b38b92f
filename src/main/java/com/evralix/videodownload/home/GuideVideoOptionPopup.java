package com.evralix.videodownload.home;

import android.app.Activity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.evralix.videodownload.R;

/**
 * Tells the user that tapping a video in the library opens its share and delete options.
 */
public class GuideVideoOptionPopup extends AppCompatDialog {
  
  public GuideVideoOptionPopup(Activity activity) {
    super(activity);
    setContentView(R.layout.guide_video_option_popup);
    findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }
}

/*
 * Home screen whose layout comes from getLayoutId through BaseActivity, which binds the @OnClick
 * methods after setting the content. Each button only opens another screen: four through that
 * screen's own static starter, and three through a plain explicit Intent with no extras.
 */
package com.evralix.videodownload.home;

import android.content.Intent;

import butterknife.OnClick;

import com.evralix.videodownload.R;
import com.evralix.videodownload.activity.LinkHistroyActivity;
import com.evralix.videodownload.activity.RecommedActivity;
import com.evralix.videodownload.activity.VideoDetailActivity;
import com.evralix.videodownload.base.BaseActivity;

/**
 * Home screen: one entry for each screen that nothing else opens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    /**
     * ButterKnife calls these methods from outside the class, so they must not be private.
     */
    @OnClick(R.id.btn_main_watermark) public void openWatermark() {
        WatermarkActivity.start(this);
    }

    @OnClick(R.id.btn_main_web_video) public void openWebVideo() {
        WebVideoActivity.launch(this);
    }

    @OnClick(R.id.btn_main_video_library) public void openVideoLibrary() {
        VideoParseLibraryActivity.start(this);
    }

    @OnClick(R.id.btn_main_parse_record) public void openParseRecords() {
        VideoParseRecordActivity.start(this);
    }

    @OnClick(R.id.btn_main_link_history) public void openLinkHistory() {
        startActivity(new Intent(this, LinkHistroyActivity.class));
    }

    @OnClick(R.id.btn_main_downloaded) public void openDownloaded() {
        startActivity(new Intent(this, VideoDetailActivity.class));
    }

    @OnClick(R.id.btn_main_recommend) public void openRecommended() {
        startActivity(new Intent(this, RecommedActivity.class));
    }
}

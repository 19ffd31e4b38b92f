package com.evralix.videodownload.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.evralix.videodownload.utils.StatusBarUtils;

/**
 * Sets the layout and a light status bar, binds the views, then runs the setup and view hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        StatusBarUtils.setStatusBarLightMode(this, true);
        ButterKnife.bind(this);
        onCreateSetup(savedInstanceState);
        initViews();
    }

    protected void onCreateSetup(Bundle savedInstanceState) {}

    protected void initViews() {}
}

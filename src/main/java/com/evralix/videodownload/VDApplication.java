/*
 * Runs once per process: after the base class stores the application context, it sets up the ad
 * manager, the file downloader and Once, in that order.
 */
package com.evralix.videodownload;

import com.evralix.videodownload.api.TTAdManagerHolder;
import com.evralix.videodownload.base.BaseApp;
import com.liulishuo.filedownloader.FileDownloader;

import jonathanfinerty.once.Once;

public class VDApplication extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        TTAdManagerHolder.init(this);
        FileDownloader.setup(this);
        Once.initialise(this);
    }
}

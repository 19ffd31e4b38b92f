package com.evralix.videodownload.api.bean;

/**
 * A remote switch with a rate, such as {"enable":true, "rate":0.3}.
 */
public class RateBean {

    private boolean enable;
    private double rate;

    public boolean isEnable() {
        return enable;
    }

    public double getRate() {
        return rate;
    }
}

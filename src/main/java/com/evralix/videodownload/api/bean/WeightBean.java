package com.evralix.videodownload.api.bean;

/**
 * One weighted entry of a config list such as [{"key":1,"weight":5}].
 */
public class WeightBean {

    private int key;
    private int weight;

    public int getKey() {
        return key;
    }

    public int getWeight() {
        return weight;
    }
}

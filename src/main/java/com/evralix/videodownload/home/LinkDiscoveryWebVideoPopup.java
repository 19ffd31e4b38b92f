package com.evralix.videodownload.home;

/**
 * The link popup of the web-video screen.
 */
public class LinkDiscoveryWebVideoPopup extends LinkDiscoveryDialog {
}

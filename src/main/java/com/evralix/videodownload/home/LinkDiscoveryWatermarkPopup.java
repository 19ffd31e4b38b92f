package com.evralix.videodownload.home;

/**
 * The link popup of the watermark screen.
 */
public class LinkDiscoveryWatermarkPopup extends LinkDiscoveryDialog {
}

package com.evralix.videodownload.api.bean;

/**
 * Body of the parse service: code 0 with the video, or a non-zero code.
 */
public class VideoParseResp {

    public int code;
    public Video video;

    public static class Video {
        public String title;
        public String video_without_watermark;
        public String source;
    }

    @Override
    public String toString() {
        return "VideoParseResp{code=" + code + (video == null ? "" : ", title=" + video.title
                + ", video_without_watermark=" + video.video_without_watermark + ", source=" + video.source) + "}";
    }
}

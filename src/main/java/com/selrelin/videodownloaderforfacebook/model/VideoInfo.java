package com.selrelin.videodownloaderforfacebook.model;

/**
 * Plain data holder; every field is null until it is set.
 */
public class VideoInfo {

    private String title;
    private String url;
    private String thumbnail;
    private String quality;
    /**
     * Boxed, so an unset duration is null, and unboxing it to long throws.
     */
    private Long duration;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getTitle() {
        return title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getQuality() {
        return quality;
    }

}

/*
 * Plain data holder for one video file: name, path, size text and a boxed date, each read and
 * written through its own accessor, plus a title getter.
 */
package com.selrelin.videodownloaderforfacebook.model;

public class VideoInfo {

    private String title;
    private String name;
    private String path;
    /**
     * Size is kept as text, so any units or formatting come from the caller.
     */
    private String size;
    /**
     * Boxed, so an unset date is null, and unboxing it to long throws.
     */
    private Long date;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

}

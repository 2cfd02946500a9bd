package com.umeng.socialize.media;

/**
 * Stand-in for the share service's web-link media: keeps the link and its title/description for
 * ShareAction, which shares them as text through the system share sheet (a thumb is not shown there).
 */
public class UMWeb {
    public final String url;
    public String title;
    public String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }
}

package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for the share service's image media: keeps the image (a bitmap, a file or a URL) and
 * its title/description for ShareAction, which hands them to the system share sheet (a thumb is
 * not shown there).
 */
public class UMImage {
    public final Bitmap bitmap;
    public final File file;
    public final String url;
    public String title;
    public String description;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.file = null;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.bitmap = null;
        this.file = null;
        this.url = url;
    }

    public UMImage(Context context, File file) {
        this.bitmap = null;
        this.file = file;
        this.url = null;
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

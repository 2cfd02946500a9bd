package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for the share service's share builder (the service is not served here). Nothing is
 * posted to any platform: share() hands the text, link and image to Android's own share sheet
 * (Intent.ACTION_SEND in a chooser started from the activity) and reports onStart, then onResult
 * (or onError when no share sheet could be started) to the UMShareListener. open() shows a plain
 * list dialog of the displayed platforms and gives the chosen one to the ShareBoardlistener.
 */
public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    /** Shows the share board: a list dialog of the displayed platforms. */
    public void open() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] labels = new String[displayList.length];
                for (int i = 0; i < displayList.length; i++) {
                    labels[i] = displayList[i].getLabel();
                }
                new AlertDialog.Builder(activity)
                        .setTitle("分享到")
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SHARE_MEDIA chosen = displayList[which];
                                if (boardListener != null) {
                                    boardListener.onclick(new SnsPlatform(), chosen);
                                } else {
                                    setPlatform(chosen).share();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /** Hands the content to the system share sheet. */
    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                StringBuilder body = new StringBuilder();
                String subject = null;
                append(body, text);
                if (web != null) {
                    subject = web.title;
                    append(body, web.title);
                    append(body, web.description);
                    append(body, web.url);
                }
                Uri stream = null;
                if (image != null) {
                    if (subject == null) {
                        subject = image.title;
                    }
                    append(body, image.description);
                    // An image given only by URL attaches no picture in this stub: its address is
                    // added to the text, whereas the share service sends the image itself.
                    append(body, image.url);
                    stream = imageUri(image);
                }
                if (stream != null) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, stream);
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    send.setType("text/plain");
                }
                if (subject != null && subject.length() > 0) {
                    send.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                send.putExtra(Intent.EXTRA_TEXT, body.toString());
                String title = "分享到" + (platform != null ? platform.getLabel() : "");
                try {
                    activity.startActivity(Intent.createChooser(send, title));
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.onError(platform, e);
                    }
                    return;
                }
                // In this stub, onResult is reported as soon as the chooser has started, whether
                // or not the user goes on to share, and onCancel is never called; the share
                // service reports onCancel when the user backs out.
                if (listener != null) {
                    listener.onResult(platform);
                }
            }
        });
    }

    private static void append(StringBuilder body, String part) {
        if (part == null || part.length() == 0) {
            return;
        }
        if (body.length() > 0) {
            body.append('\n');
        }
        body.append(part);
    }

    /** A content Uri for a bitmap or file image (put in the media store), or null. */
    private Uri imageUri(UMImage image) {
        String uri = null;
        try {
            if (image.bitmap != null) {
                uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image.bitmap,
                        image.title, image.description);
            } else if (image.file != null) {
                uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        image.file.getAbsolutePath(), image.file.getName(), image.description);
            }
        } catch (Exception e) {
            // No storage access: the share goes on with the text alone.
            Log.w(TAG, "image not shared", e);
        }
        return uri != null ? Uri.parse(uri) : null;
    }
}

package com.evnonor.bsyq.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evnonor.bsyq.listener.umShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web link (title, description, thumbnail picture url, link url) through Umeng, either
 * on one platform or from the Umeng share board. Results are shown as toasts by umShareListener.
 */
public class SharePop {

    /**
     * Opens the share board (WeChat, Moments, QQ, Qzone, Weibo) for a web link.
     *
     * @param title title of the link
     * @param desc  description of the link
     * @param image url of the thumbnail picture ("" for none)
     * @param url   the link
     * @param type  the page's share type; the link is shared the same way for every type
     */
    public static void ShareWindow(Activity activity, String title, String desc, String image, String url, String type) {
        new ShareAction(activity)
                .withMedia(web(activity, url, image, title, desc))
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(new umShareListener(activity, new Handler(Looper.getMainLooper())))
                .open();
    }

    /**
     * Shares a web link on one platform.
     *
     * @param url            the link
     * @param imageurl       url of the thumbnail picture
     * @param urltitle       title of the link
     * @param urlDescription description of the link
     * @param text           text sent with the link
     */
    public static void share(Activity activity, SHARE_MEDIA media, String url, String imageurl, String urltitle,
                             String urlDescription, String text) {
        new ShareAction(activity).setPlatform(media)
                .withText(text)
                .withMedia(web(activity, url, imageurl, urltitle, urlDescription))
                .setCallback(new umShareListener(activity, new Handler(Looper.getMainLooper())))
                .share();
    }

    private static UMWeb web(Activity activity, String url, String imageurl, String title, String description) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        if (imageurl != null && imageurl.length() > 0) {
            web.setThumb(new UMImage(activity, imageurl));  //缩略图
        }
        web.setDescription(description);//描述
        return web;
    }
}

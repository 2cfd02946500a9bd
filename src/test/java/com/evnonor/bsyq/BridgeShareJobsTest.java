/*
 * Drives the big-stage web screen, the Moments card screen and the share poster dialog under
 * Robolectric. The WeChat API factory is shadowed, and what the app hands to the SDK is collected
 * in the shared sent list. Each test builds its activity from the intent the app itself started,
 * or from a hand-made one. It then feeds in a bridge call or a click and lets queued work run with
 * waitUntil. Finally it checks the chooser text, the recorded WeChat request, the decoded QR text
 * or the files written to storage. The sent list is cleared before each test, so indexes into it
 * count only that test's own sends.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.BridgeJobsTest.board;
import static com.evnonor.bsyq.BridgeJobsTest.chooser;
import static com.evnonor.bsyq.BridgeJobsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.SlideJS;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.tool.SharedPreferencesUtils;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** S-29 … S-32: the big stage's bridge, the Moments card screen and the share poster. */
@Config(shadows = BridgeJobsTest.ShadowWXAPIFactory.class)
public class BridgeShareJobsTest extends HostTest {

    @Before
    public void reset() {
        // The sent list is static and shared with the other bridge tests; without clearing it,
        // earlier sends would shift the sizes and indexes that S30 and S32 read.
        sent.clear();
    }

    /** The next started activity of that class (earlier starts are skipped), or null. */
    Intent started(Class<?> cls) {
        // Each getNextStartedActivity call removes one intent from the shadow application's queue,
        // so starts of other classes ahead of the match are consumed and lost to later calls.
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        // Reached when the queue runs dry without a match, for example when the click started
        // nothing.
        return null;
    }

    /** The text a QR code image holds. */
    static String qr(ImageView v) throws Exception {
        // The cast assumes the view holds a BitmapDrawable; any other drawable throws a
        // ClassCastException here.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, so a 300 by 300 bitmap gives 90,000 values for
        // RGBLuminanceSource to turn into luminance.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        // HybridBinarizer thresholds the luminance before QRCodeReader decodes it; if no code is
        // found, decode throws and the test fails rather than getting null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
    }

    /** The product poster, opened as a page opens it (bridge AppShareProductMethod, isPosterShare 1). */
    Dialog productPoster() throws Exception {
        Intent page = new Intent(app, MainActivity.class).putExtra("Tag", "3").putExtra("Url", "https://common.mall-site.example/mall-h5/#/homepage/publicwelfare");
        // The page is built with the same extras a caller passes, so the bridge below is the one
        // bound to a real MainActivity.
        MainActivity web = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        // With isPosterShare set to 1 the bridge opens the poster dialog; the title, price and
        // shareUrl here are what S31 reads back as the dialog's title, price and QR text.
        BridgeJobsTest.bridge(web).AppShareProductMethod("{\"shareImgUrl\":\"https://www.shop-service.example/image/p.png\",\"shareTitle\":\"好粉\","
                + "\"shareDes\":\"香\",\"shareUrl\":\"https://www.app-one.example/p?id=3\",\"price\":12.5,\"isPosterShare\":1}");
        // waitUntil with a condition that is already true serves only to let queued work run, so
        // the dialog from the bridge call is shown before it is fetched.
        waitUntil(() -> true);
        // getLatestDialog returns the most recently shown dialog, so a dialog shown after the
        // bridge call would be returned instead.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void S29_bigStagePageHandsItsShareData() throws Exception {
        Main main = startMain();
        HomeActivity home = currentTab(main);
        home.findViewById(R.id.ivbigstage).performClick();
        // The home click only records an intent; the stage screen is built from that same intent,
        // so it gets the extras home put on it.
        MainBigstageActivity stage = Robolectric.buildActivity(MainBigstageActivity.class, started(MainBigstageActivity.class)).setup().get();
        X5WebView view = stage.findViewById(R.id.weall);
        // The page's JavaScript interface is registered under the name control; the cast fails if
        // another kind of bridge object is bound there.
        SlideJS slide = (SlideJS) shadowOf((WebView) view.getView()).getJavascriptInterface("control");
        // The share data is handed in as the page would, before the share button is pressed,
        // because the button shares what the page last handed over.
        slide.WebCallShareMethod("{\"shareTitle\":\"大舞台\",\"shareDes\":\"今晚开播\",\"shareImage\":\"\","
                + "\"shareUrl\":\"https://m.mall-site.example/ledvideo/bo/1\",\"sharetype\":\"1\"}");
        waitUntil(() -> true);
        stage.findViewById(R.id.ivshare).performClick();
        waitUntil(() -> true);
        // board(2) presses an entry on the share board, which here ends in the system chooser; the
        // text extra is the title, description and URL joined by newlines.
        board(2);
        waitUntil(() -> true);
        Intent send = chooser();
        assertEquals("大舞台\n今晚开播\nhttps://m.mall-site.example/ledvideo/bo/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void S30_activityCardPostedToMoments() throws Exception {
        // The %s slot takes the activity id: id 1 gets a QR code from the stub, while id 999 gets
        // the not-found reply.
        String card = "{\"logoPictureUrl\":\"https://www.shop-service.example/image/activity1.png\",\"productName\":\"招牌牛腩粉\","
                + "\"lowerLimitOfFree\":\"5\",\"shopNames\":\"粉店\",\"shareTitle\":\"t\",\"shareDesc\":\"d\",\"id\":\"%s\"}";
        Intent intent = new Intent(app, ShareLineActivity.class).putExtra("json", String.format(card, "1"));
        ShareLineActivity line = Robolectric.buildActivity(ShareLineActivity.class, intent).setup().get();
        // The provider line is built from shopNames when the screen is created, before any request
        // is answered.
        assertEquals("由粉店提供", ((TextView) line.findViewById(R.id.tvprovide)).getText().toString());
        waitForRequest("GetWxQrCodeOfActivityDetailPage?activityId=1");
        // The screen finishes itself once the image is handed to WeChat, so finishing marks the
        // send as done.
        waitUntil(line::isFinishing);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // The card goes to the timeline scene with non-empty image bytes, not as a link.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);

        // The same intent object is reused with only the json extra replaced, so the second screen
        // differs from the first only in the id.
        intent.putExtra("json", String.format(card, "999"));
        line = Robolectric.buildActivity(ShareLineActivity.class, intent).setup().get();
        waitUntil(() -> "活动不存在".equals(toast()));
        // After the failed lookup, the save button still sends once, taking the list from one
        // entry to two, yet the screen stays open.
        line.findViewById(R.id.ivsave).performClick();
        assertEquals(2, sent.size());
        assertTrue(!line.isFinishing());
    }

    @Test
    public void S31_productAndHomePostersShowTheirQr() throws Exception {
        Dialog poster = productPoster();
        assertEquals("好粉", ((TextView) poster.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("¥12.5", ((TextView) poster.findViewById(R.id.tvPrice)).getText().toString());
        // The decoded QR text must equal the shareUrl handed to the bridge, so the poster encodes
        // the product link unchanged.
        assertEquals("https://www.app-one.example/p?id=3", qr(poster.findViewById(R.id.ivQrCode)));

        // an approved salesman's home poster: no price, the QR names the salesman
        BsApplication.token = server.store.issueToken("user", 2);
        BsApplication.mToken = server.store.issueToken("mall", "c2");
        Main main = startMain();
        HomeActivity home = currentTab(main);
        // Moving to the type tab sets off the request whose reply carries the salesman id; home
        // keeps it in a private field that is read by reflection.
        main.findViewById(R.id.llaytype).performClick();
        // the identity arrives on a later reply; the next return to home shares it
        waitUntil(() -> !"".equals(ReflectionHelpers.getField(home, "Salesmanid")));
        main.findViewById(R.id.llayhome).performClick();
        waitUntil(() -> !app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("Salesmanid", "").isEmpty());
        // Reading the id from the User preferences after the wait gives the exact value the QR is
        // compared against.
        String id = app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("Salesmanid", "");
        home.findViewById(R.id.ivhomeshare).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // The posters entry of the share popup opens the same poster dialog used for products.
        pop.getContentView().findViewById(R.id.rlayPosters).performClick();
        poster = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, poster.findViewById(R.id.tvPrice).getVisibility());
        String shareUrl = server.store.data.getJSONObject("homeShareData").getString("shareUrl");
        // The QR text is the stored home shareUrl followed by ?identity= and the id, for example
        // shareUrl?identity=42 when the saved id is 42.
        assertEquals(shareUrl + "?identity=" + id, qr(poster.findViewById(R.id.ivQrCode)));
    }

    @Test
    public void S32_posterSavedOrSharedOnceStorageIsGranted() throws Exception {
        Dialog poster = productPoster();
        File dir = new File(Constants.SD_PATH, "bsyq");
        // Without the storage permission, pressing save closes the dialog and writes nothing.
        poster.findViewById(R.id.llShareSaveImage).performClick();
        assertTrue(!poster.isShowing());
        // The directory may not exist at all, so both a missing directory and an empty one count
        // as nothing saved.
        assertTrue(!dir.exists() || dir.list().length == 0);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The already-requested flag is set together with the grant, so the next click runs with a
        // granted permission the app has already asked for.
        SharedPreferencesUtils.setParam(app, CommonRequestPermissionUtils.KEY_WRITE_EXTERNAL_STORAGE_REQUESTED, true);
        // The earlier click dismissed the dialog, so it is shown again before its buttons are
        // pressed.
        poster.show();
        waitUntil(() -> true);
        poster.findViewById(R.id.llShareSaveImage).performClick();
        waitUntil(() -> toast() != null && toast().startsWith("图片已保存到本地相册"));
        // Exactly one file is written, and its name starts with BSYQ_SHARE_.
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].startsWith("BSYQ_SHARE_"));

        poster.show();
        waitUntil(() -> true);
        poster.findViewById(R.id.llShareWeixinCircle).performClick();
        // The newest entry is read, because the poster's own flow may have added sends before this
        // click.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }
}

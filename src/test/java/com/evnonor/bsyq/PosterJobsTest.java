/*
 * Robolectric tests for the poster screens: the auto-advancing poster pager, an activity's share
 * card, a product poster and a gift poster. Each screen is built from JSON, either from the server
 * store or given as an intent extra, and its texts are checked against that input. The QR codes
 * are decoded back to the links they carry. Share buttons must start a chooser, and save buttons
 * must write one picture under DCIM/Bs without broadcasting a media-scan request. Helpers shared
 * with MyJobsTest handle session setup, clicking and reading view text.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.MyJobsTest.click;
import static com.evnonor.bsyq.MyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evnonor.bsyq.activity.PostersActivity;
import com.evnonor.bsyq.host.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/** M-13 … M-16: poster screens. */
public class PosterJobsTest extends HostTest {

    static Bitmap bitmap(ImageView v) {
        // Fails with ClassCastException if the image is not yet a BitmapDrawable, so callers wait
        // for it first or use one set when the screen is built.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** The pictures saved in DCIM/Bs. */
    static int saved() {
        // `listFiles` gives null while the folder does not yet exist, which counts as 0 pictures.
        File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Bs").listFiles();
        return files == null ? 0 : files.length;
    }

    boolean galleryTold() {
        // Reports whether any broadcast asked the media scanner to add a file to the gallery.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void M13_posterPagerAdvancesAndEachPageOpensItsOwnActivity() throws Exception {
        // Main only creates it as its hidden tab 0: started here on its own
        ViewPager pager = Robolectric.buildActivity(PostersActivity.class).setup().get().findViewById(R.id.viewpager);
        // The pager's adapter is set once the activities arrive from the server, so the test waits
        // for it.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        for (int expected : new int[] {1, 2, 0}) {
            // Every 4 seconds the pager moves on one page: 0 to 1, then 2, then back to 0 after
            // the last of the 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(expected, pager.getCurrentItem());
        }
        for (int i = 0; i < 3; i++) {
            // `instantiateItem` builds each page's view directly, so every page is checked
            // whatever the current item is.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            JSONObject a = server.store.find("activities", "activityName", text(page, R.id.tvName));
            // Each page's counts and link come from the store's activity with the same name.
            assertEquals("已经领取" + a.getInt("orderTotalOfFree") + "份", text(page, R.id.tvReceive));
            assertEquals("传播" + a.getInt("condition") + "人可获传播礼", text(page, R.id.tvnum));
            assertEquals(a.getString("activityUrl"), click(page).getStringExtra("Url"));
        }
    }

    @Test
    public void M14_shareCardOfAnActivityIsSavedToTheGallery() throws Exception {
        MyJobsTest.session(server, app, 1);
        String json = "{\"id\":\"1\",\"logoPictureUrl\":\"https://www.shop-service.example/image/activity1.png\",\"productName\":\"招牌牛腩粉\","
                + "\"lowerLimitOfFree\":\"5\",\"shopNames\":\"老街牛腩粉\",\"shopAddress\":\"玉林市玉州区\",\"shopPhone\":\"0775-1234567\","
                + "\"activityName\":\"免费领取招牌牛腩粉一碗\",\"discount\":\"0.8\",\"marketPriceOfDiscount\":20,"
                + "\"productNameOfDiscount\":\"牛腩粉加肉\",\"lowerLimitOfDiscount\":\"3\"}";
        MainActivity page = MyJobsTest.page(app);
        shadowOf(app).clearNextStartedActivities();
        // The web bridge's ShareActivity takes the activity JSON and starts the card screen;
        // next-started intents are cleared first so this is the one read.
        MyJobsTest.bridge(page).ShareActivity(json);
        Intent start = shadowOf(app).getNextStartedActivity();
        // Fully qualified because this PostersActivity is a different class from the imported
        // activity.PostersActivity.
        com.evnonor.bsyq.PostersActivity card = Robolectric.buildActivity(com.evnonor.bsyq.PostersActivity.class, start).setup().get();
        assertEquals("需5人查看", text(card, R.id.tvnumber));
        assertEquals("由老街牛腩粉提供", text(card, R.id.tvprovide));
        assertEquals("1传播5人查看获取招牌牛腩粉一碗", text(card, R.id.tvproduct));
        // Worked from the JSON: discount 0.8 times market price 20 gives 16, shown as 8 tenths
        // off, with lower limit 3.
        assertEquals("1传播3人查看获8折16元（原价20元）的牛腩粉加肉", text(card, R.id.tvvice));
        ImageView code = card.findViewById(R.id.ivcode);
        // The QR image is set asynchronously, so the test waits until it is a bitmap.
        waitUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        assertEquals(server.store.find("activities", "activityId", 1).getString("activityUrl"), ScanCodeActivity.decode(bitmap(code)));
        int before = saved();
        card.findViewById(R.id.ivsave).performClick();
        assertEquals("保存成功", toast());
        // Saving adds exactly one file and sends no media-scan broadcast.
        assertEquals(before + 1, saved());
        assertFalse(galleryTold());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The share button in the popup shown after saving closes that popup.
        popup.getContentView().findViewById(R.id.tvshare).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void M15_productPosterSharesAndSavesAfterPermission() throws Exception {
        String product = "{\"shareImgUrl\":\"https://www.shop-service.example/image/product101.png\",\"shareTitle\":\"玉林牛巴礼盒\","
                + "\"shareUrl\":\"https://common.mall-site.example/mall-h5/#/detailspage/index?id=101\",\"price\":68.0}";
        NewPostersActivity p = Robolectric.buildActivity(NewPostersActivity.class,
                new Intent(app, NewPostersActivity.class).putExtra("productJson", product)).setup().get();
        assertEquals("玉林牛巴礼盒", text(p, R.id.tvTitle));
        assertEquals("¥68.0", text(p, R.id.tvPrice));
        assertEquals("https://common.mall-site.example/mall-h5/#/detailspage/index?id=101", ScanCodeActivity.decode(bitmap(p.findViewById(R.id.ivQrCode))));
        // The WeChat share button starts a chooser wrapping an ACTION_SEND with an image type.
        Intent chooser = click(p.findViewById(R.id.llShareWeixin));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("分享成功！", toast());
        // saving asks for storage first
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.llShareSaveImage).performClick();
        assertTrue(java.util.Arrays.asList(shadowOf(p).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.llShareSaveImage).performClick();
        // After the grant the save runs in the background; its toast holds the saved path after
        // the first ':', and that file must not be empty.
        waitUntil(() -> toast().startsWith("保存成功"));
        assertTrue(new File(toast().substring(toast().indexOf(':') + 1)).length() > 0);
    }

    @Test
    public void M16_giftPosterSharesAndSaves() throws Exception {
        String json = "{\"ActivityName\":\"传播礼：招牌牛腩粉\",\"ImageUrl\":\"https://www.shop-service.example/image/activity1.png\","
                + "\"Url\":\"https://www.app-one.example/index.html#/activity/detail?id=1\",\"SpreadProdModels\":["
                + gift("101", "玉林牛巴", 3) + "," + gift("102", "沙田柚", 5) + "]}";
        GenerateImageActivity g = Robolectric.buildActivity(GenerateImageActivity.class,
                new Intent(app, GenerateImageActivity.class).putExtra("json", json)).setup().get();
        assertEquals("传播礼：招牌牛腩粉", text(g, R.id.tvtitle));
        // The copy count is the sum of the gifts' Quantity fields: 3 + 5 = 8.
        assertEquals("传播礼8份礼品", text(g, R.id.tvcopies));
        assertEquals(2, ((GridView) g.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=1", ScanCodeActivity.decode(bitmap(g.findViewById(R.id.ivimage))));
        Intent chooser = click(g.findViewById(R.id.rlaywechat));
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("成功了", toast());
        int before = saved();
        g.findViewById(R.id.rlaysave).performClick();
        assertEquals("保存成功", toast());
        assertEquals(before + 1, saved());
        assertFalse(galleryTold());
    }

    /**
     * Builds one gift JSON object; only the id, name and quantity vary, the rest are fixed values.
     */
    static String gift(String id, String name, int quantity) {
        return "{\"SpreadProdID\":\"" + id + "\",\"ImageUrl\":\"https://www.shop-service.example/image/product" + id + ".png\","
                + "\"ProductID\":\"" + id + "\",\"ProductName\":\"" + name + "\",\"RuleTotal\":\"5\",\"Quantity\":" + quantity
                + ",\"MarketPrice\":\"30\",\"Instruction\":\"\",\"WaitSendGoodsExpireDate\":\"2030-01-31\",\"WhiteList\":\"\","
                + "\"Type\":\"1\",\"SharePhotoForegrounds\":\"\"}";
    }
}

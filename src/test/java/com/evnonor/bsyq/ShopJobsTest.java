/*
 * Exercises the merchant marketing guide, the shop details screen (carousel, call, favourite, QR
 * save, picture opening), the picture browser and picture grid, and the seed-members layout under
 * Robolectric. Logins, open, item and lastStarted come from SubAccountJobsTest. The text helpers
 * here read a TextView from a view or from an activity's whole window. shop builds
 * ShopDetailsActivity for an id and returns once tvname is filled. pictures builds a three-picture
 * list that feeds StoreCkgActivity and CkgAllActivity through Intent extras, with no server call.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.SubAccountJobsTest.item;
import static com.evnonor.bsyq.SubAccountJobsTest.lastStarted;
import static com.evnonor.bsyq.SubAccountJobsTest.merchantLogin;
import static com.evnonor.bsyq.SubAccountJobsTest.open;
import static com.evnonor.bsyq.SubAccountJobsTest.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnonor.bsyq.activity.MerchantHomeActivity;
import com.evnonor.bsyq.activity.ReleaseActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.CkgAllActivity;
import com.evnonor.bsyq.merchants.MarketActivity;
import com.evnonor.bsyq.merchants.MarketDetailsActivity;
import com.evnonor.bsyq.merchants.SeedMembersActivity;
import com.evnonor.bsyq.merchants.ShopDetailsActivity;
import com.evnonor.bsyq.merchants.StoreCkgActivity;
import com.evnonor.bsyq.model.PicturesItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** B-25 … B-32: the marketing guide, a shop's details, favourite, QR and pictures. */
public class ShopJobsTest extends HostTest {

    /**
     * The found view is cast to TextView. An id absent from the view gives a NullPointerException,
     * and a view of another type gives a ClassCastException, failing the test at that point.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view finds ids anywhere in the activity's window.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void B25_marketGuideFromMerchantHomeOpensDetails() throws Exception {
        // Merchant 501 logs in, and the service entry shows the release tab. The guide list
        // reached from its More link must hold 10 items, its third item must open
        // MarketDetailsActivity, and ivleft must finish the guide.
        merchantLogin(501, false);
        Main main = startMain();
        main.findViewById(R.id.llayservice).performClick();
        // currentTab is applied twice: on main it gives the ReleaseActivity, and on that it gives
        // the inner MerchantHomeActivity.
        MerchantHomeActivity home = currentTab((ReleaseActivity) currentTab(main));
        home.findViewById(R.id.tvMore).performClick();
        MarketActivity market = open(MarketActivity.class);
        ViewGroup grid = (ViewGroup) market.findViewById(R.id.gv);
        item(grid, 0);
        assertEquals(10, ((android.widget.GridView) grid).getAdapter().getCount());
        item(grid, 2).findViewById(R.id.rlayitem).performClick();
        assertEquals(MarketDetailsActivity.class.getName(), lastStarted().getComponent().getClassName());
        market.findViewById(R.id.ivleft).performClick();
        assertTrue(market.isFinishing());
    }

    @Test
    public void B26_guideDetailsGoesBack() throws Exception {
        // Built with no intent, the guide still lists items, and item 0's rlayitem leads to the
        // details screen, which ivleft finishes.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        item((ViewGroup) market.findViewById(R.id.gv), 0).findViewById(R.id.rlayitem).performClick();
        MarketDetailsActivity details = open(MarketDetailsActivity.class);
        details.findViewById(R.id.ivleft).performClick();
        assertTrue(details.isFinishing());
    }

    /** The shop's detail screen as ShopDetailsActivity's starters open it, once its data is shown. */
    private ShopDetailsActivity shop(String id) throws Exception {
        // The id is passed as a String, the same form H16 in SearchShopJobsTest checks on the
        // Intent that starts this screen.
        Intent intent = new Intent(app, ShopDetailsActivity.class).putExtra("id", id);
        ShopDetailsActivity shop = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
        // Waiting on tvname is enough for the carousel and label checks that follow.
        waitUntil(() -> text(shop, R.id.tvname).length() > 0);
        return shop;
    }

    @Test
    public void B27_showsShopCarouselCallsAndOpensPictures() throws Exception {
        // For user 1, shop 302 shows its hours, address and website, hides rlayintro, and is not
        // yet favourited.
        userLogin(1);
        ShopDetailsActivity shop = shop("302");
        assertEquals("玉州鲜果茶饮", text(shop, R.id.tvname));
        assertEquals("周一到周六 10:00-22:00", text(shop, R.id.tvtime));
        assertEquals("广西玉林市玉州区江滨路12号", text(shop, R.id.tvadress));
        assertEquals("https://www.app-one.example/index.html#/store/302", text(shop, R.id.tvwebsite));
        assertEquals(View.GONE, shop.findViewById(R.id.rlayintro).getVisibility());
        assertEquals("收藏店铺", text(shop, R.id.tvcollection));

        ViewPager pager = (ViewPager) shop.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Advancing the main looper 4 s moves the carousel one page. The second step wraps from
        // page 1 back to 0, so two pages are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pager.getCurrentItem());
        // With two pages, both buttons wrap: left from 0 gives 1, right from 1 gives 0. The final
        // left tap leaves page 1 showing.
        shop.findViewById(R.id.left).performClick();
        assertEquals(1, pager.getCurrentItem());
        shop.findViewById(R.id.right).performClick();
        assertEquals(0, pager.getCurrentItem());
        shop.findViewById(R.id.left).performClick();

        shop.findViewById(R.id.ivcall).performClick();
        Intent dial = lastStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0775-2801302", dial.getDataString());

        // A ViewPager's child order need not match page order, so the page is found by its
        // tvintroducex caption rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tvintroducex).equals("店内环境")) pager.getChildAt(i).performClick();
        }
        Intent pictures = lastStarted();
        assertEquals(StoreCkgActivity.class.getName(), pictures.getComponent().getClassName());
        // The picture tapped on page 1 opens StoreCkgActivity at index 1, carrying both of the
        // shop's 2 pictures.
        assertEquals(1, pictures.getIntExtra("index", -1));
        assertEquals(2, ((ArrayList<?>) pictures.getSerializableExtra("pictures")).size());
    }

    @Test
    public void B28_favouritesAndRemovesShop() throws Exception {
        userLogin(1);
        // The first tap stores a favourites record with entityId 302 and flips the label. The
        // second tap removes it again.
        ShopDetailsActivity shop = shop("302");
        View button = shop.findViewById(R.id.ivcollection);
        button.performClick();
        waitUntil(() -> "收藏成功".equals(toast()));
        assertEquals("已收藏", text(shop, R.id.tvcollection));
        assertNotNull(server.store.find("favorites", "entityId", 302));
        button.performClick();
        waitUntil(() -> "取消成功".equals(toast()));
        assertEquals("收藏店铺", text(shop, R.id.tvcollection));

        // With a bad token the Favorite/Create request still goes out. The test waits until the
        // button is clickable before checking that the label stayed 收藏店铺.
        BsApplication.token = "expired";
        button.performClick();
        waitForRequest("Favorite/Create");
        waitUntil(button::isClickable);
        assertEquals("收藏店铺", text(shop, R.id.tvcollection));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void B29_savesShopQrToGallery() throws Exception {
        userLogin(1);
        ShopDetailsActivity shop = shop("301");
        shop.findViewById(R.id.rlayCode).performLongClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tvsave).performClick();
        waitUntil(() -> "图片保存成功,请到相册查找".equals(toast()));
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/shopapp");
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].getName().startsWith("IMG_"));
    }

    static ArrayList<PicturesItem> pictures() {
        // Three items with captions 图1 to 图3 and image URLs numbered 1 to 3, built locally so the
        // picture screens run without the server.
        ArrayList<PicturesItem> list = new ArrayList<PicturesItem>();
        for (int i = 1; i <= 3; i++) {
            PicturesItem p = new PicturesItem();
            p.setPictureUrl("https://www.shop-service.example/image/shop301-" + i + ".png");
            p.setIntroduction("图" + i);
            list.add(p);
        }
        return list;
    }

    @Test
    public void B30_browsesPicturesFromTheChosenOne() throws Exception {
        // Index 1 selects the second of the 3 pictures, so its counter reads 2/3, that is index
        // plus one over the list size.
        Intent intent = new Intent(app, StoreCkgActivity.class).putExtra("pictures", pictures()).putExtra("index", 1);
        StoreCkgActivity ckg = Robolectric.buildActivity(StoreCkgActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ckg.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // The page is again found by caption, since pager children are not in page order. If no
        // child matches, page stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tvName).equals("图2")) page = pager.getChildAt(i);
        }
        assertEquals("2/3", text(page, R.id.tvpage));
        // tvtitle opens CkgAllActivity with all 3 pictures.
        ckg.findViewById(R.id.tvtitle).performClick();
        Intent all = lastStarted();
        assertEquals(CkgAllActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(3, ((ArrayList<?>) all.getSerializableExtra("pictures")).size());
    }

    @Test
    public void B31_gridOfAllPicturesOpensOne() throws Exception {
        // Item 2 is the third picture, captioned 图3. Tapping its llaypicture starts the next
        // screen with index 2, the tapped position.
        Intent intent = new Intent(app, CkgAllActivity.class).putExtra("pictures", pictures());
        CkgAllActivity all = Robolectric.buildActivity(CkgAllActivity.class, intent).setup().get();
        ViewGroup grid = (ViewGroup) all.findViewById(R.id.gv);
        assertEquals("图3", text(item(grid, 2), R.id.tvintroduction));
        item(grid, 2).findViewById(R.id.llaypicture).performClick();
        assertEquals(2, lastStarted().getIntExtra("index", -1));
    }

    @Test
    public void B32_seedMembersShowsItsLayout() throws Exception {
        // Only checks that the content frame holds exactly one child, the inflated layout.
        SeedMembersActivity seed = Robolectric.buildActivity(SeedMembersActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) seed.findViewById(android.R.id.content)).getChildCount());
    }
}

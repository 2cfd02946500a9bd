/*
 * The stand-in server's routes for a logged-in user's own lists: coupons (orders) and their QR
 * code, browsing history, relay ("seed") activities and their share cards, rewards, favourite
 * shops and activities, and messages. Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.API;
import static com.evnonor.bsyq.stub.StubServer.fail;
import static com.evnonor.bsyq.stub.StubServer.ok;
import static com.evnonor.bsyq.stub.StubServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers HTTP handlers that serve a user's coupons with their QR image, browsing history
 * grouped by date, relay activities with their share cards, rewards, favourite shops and
 * activities, and messages, building each reply from records in a shared store. Most list handlers
 * select store records by userId, join each record to its activity or shop, shape the fields the
 * client reads, and pass the list through page. A coupon's status is worked out on each read:
 * status 2 with an end date in the past is reported as 7. Creating and removing a favourite
 * changes the store only on success and answers with a code string, 0 on success and 1 or 2
 * otherwise. Messages with userId 0 are listed for every user. The push switch is saved on the
 * user record when the query carries it and is returned, true by default.
 */
class UserRoutes extends RouteGroup {
    static final String MEMBER = API + "NormalUserMember/";

    UserRoutes(Routes r) {
        super(r);
    }

    void register(StubServer s) {
        coupons(s);
        activities(s);
        favorites(s);

        s.on("GET", API + "SMSLog/GetUserMessageHistory", req -> {
            String userId = r.user(req);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject m : where("userMessages", "userMessageHistoryType", req.param("Filter"))) {
                // userId 0: a message to every user
                if (m.optString("userId").equals(userId) || m.optInt("userId") == 0) found.add(m);
            }
            sortDesc(found, "creationTime");
            return ok(page(found, req));
        });

        // The profile's push switch (the app ignores the reply): kept on the user.
        s.on("GET", "/h5/home.config.json", req -> {
            JSONObject u = user(r.user(req));
            if (req.query.containsKey("receivePush")) set(u, "receivePush", req.param("receivePush").equals("true"));
            return ok(obj("receivePush", u.optBoolean("receivePush", true)));
        });
    }

    /** A coupon's status now: an unused coupon past its end date counts as expired (7). */
    static int status(JSONObject coupon) {
        int status = coupon.optInt("orderStatus");
        return status == 2 && past(coupon.optString("endIndate")) ? 7 : status;
    }

    void coupons(StubServer s) {
        s.on("POST", MEMBER + "Coupon", req -> {
            String filter = req.param("filter");
            List<JSONObject> items = new ArrayList<JSONObject>();
            List<JSONObject> mine = where("coupons", "userId", r.user(req));
            sortDesc(mine, "orderNo");
            for (JSONObject c : mine) {
                if (!filter.isEmpty() && !filter.equals("0") && !filter.equals(String.valueOf(status(c)))) continue;
                JSONObject a = activity(c.opt("activityId"));
                items.add(obj("orderId", c.optInt("orderId"), "orderNo", c.optString("orderNo"),
                        "orderStatus", status(c), "couponName", c.optString("couponName"),
                        "title", a.optString("activityName"), "activityUrl", a.optString("activityUrl"),
                        "logoPicture", a.optString("logoPicture"), "beginIndate", c.optString("beginIndate"),
                        "endIndate", c.optString("endIndate"), "quantity", c.optInt("quantity"),
                        "spreadActivityId", a.optInt("activityId"), "index", c.optInt("index"),
                        "productType", c.optInt("productType")));
            }
            return ok(page(items, req));
        });

        s.on("GET", API + "LandingPage/GetQrCodeBase64", req -> {
            JSONObject c = store.find("coupons", "orderId", req.param("orderId"));
            if (c == null || !c.optString("userId").equals(r.user(req))) return fail("订单不存在");
            return ok("data:image/png;base64," + ShareRoutes.qrBase64(c.optString("guid")));
        });
    }

    void activities(StubServer s) {
        s.on("POST", MEMBER + "BrowserHistory", req -> {
            Map<String, JSONArray> byDate = new LinkedHashMap<String, JSONArray>();
            List<JSONObject> mine = where("browseHistory", "userId", r.user(req));
            sortDesc(mine, "date");
            for (JSONObject b : mine) {
                JSONObject a = activity(b.opt("activityId"));
                if (a == null) continue;
                if (!byDate.containsKey(b.optString("date"))) byDate.put(b.optString("date"), new JSONArray());
                byDate.get(b.optString("date")).put(activityItem(a));
            }
            List<JSONObject> days = new ArrayList<JSONObject>();
            for (Map.Entry<String, JSONArray> e : byDate.entrySet()) days.add(obj("date", e.getKey(), "activityItems", e.getValue()));
            return ok(page(days, req));
        });

        s.on("POST", MEMBER + "ContinueActivityList", req -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject seed : where("seeds", "userId", r.user(req))) {
                JSONObject a = activity(seed.opt("activityId"));
                if (!seed.optString("productType").equals(req.param("productType"))
                        || !matches(a.optString("activityName"), req.param("filter"))) continue;
                JSONObject shop = shop(a.opt("shopId"));
                JSONObject item = activityItem(a);
                set(item, "gap", seed.optInt("gap"));
                set(item, "status", seed.optInt("status"));
                set(item, "serialNumber", seed.optString("serialNumber"));
                set(item, "shareUrl", a.optString("activityUrl") + "&serialNumber=" + seed.optString("serialNumber"));
                set(item, "productId", a.optInt("productId"));
                set(item, "discount", a.optDouble("discount", 1));
                set(item, "shareTitle", shareTitle(a));
                set(item, "shareDesc", shareDesc(a));
                set(item, "shopName", shop.optString("name"));
                set(item, "shopPhone", shop.optString("phoneNumber"));
                set(item, "shopAddress", shop.optString("detailAddress"));
                items.add(item);
            }
            return ok(page(items, req));
        });

        // The share card of an activity; SerialNumber is the user's relay number, null when not joined.
        s.on("GET", MEMBER + "GetShareActivity", req -> {
            String userId = r.user(req);
            JSONObject a = activity(req.param("activityId"));
            if (a == null) return fail("活动不存在");
            JSONObject seed = null;
            for (JSONObject sd : where("seeds", "userId", userId)) {
                if (sd.optString("activityId").equals(a.optString("activityId"))) seed = sd;
            }
            JSONObject shop = shop(a.opt("shopId"));
            return ok(obj("activityId", a.optInt("activityId"), "logoPicture", a.optString("logoPicture"),
                    "productName", a.optString("productName"), "gap", seed == null ? a.optInt("condition") : seed.optInt("gap"),
                    "shopName", shop.optString("name"), "shopAddress", shop.optString("detailAddress"),
                    "shopPhone", shop.optString("phoneNumber"), "discount", a.optDouble("discount", 1),
                    "marketPriceOfDiscount", a.optInt("shopPrice"), "productNameOfDiscount", a.optString("productNameOfDiscount"),
                    "shareTitle", shareTitle(a), "shareDesc", shareDesc(a),
                    "SerialNumber", seed == null ? null : seed.optString("serialNumber")));
        });

        s.on("GET", MEMBER + "GetMyRewardActivityList", req -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject rw : where("rewards", "userId", r.user(req))) {
                JSONObject a = activity(rw.opt("activityId"));
                items.add(obj("id", rw.optInt("id"), "activityName", a.optString("activityName"),
                        "logoPictureUrl", a.optString("logoPicture"), "unUsedOfReward", rw.optInt("unUsedOfReward"),
                        "useOfReward", rw.optInt("useOfReward"), "topicUrl", a.optString("activityUrl")));
            }
            return ok(page(items, req));
        });
    }

    static String shareTitle(JSONObject a) {
        return "免费领取「" + a.optString("productName") + "」";
    }

    static String shareDesc(JSONObject a) {
        return "邀请" + a.optInt("condition") + "位好友查看，即可到店免费领取";
    }

    /** The user's favourite of that entity and type (1 shop, 2 activity), or null. */
    static JSONObject favorite(Store store, String userId, Object entityId, String type) {
        for (JSONObject f : store.list("favorites")) {
            if (f.optString("userId").equals(userId) && f.optString("entityId").equals(String.valueOf(entityId))
                    && f.optString("type").equals(type)) return f;
        }
        return null;
    }

    /** The user's favourites of a type, newest first. */
    List<JSONObject> favorites(String userId, String type) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject f : where("favorites", "userId", userId)) {
            if (f.optString("type").equals(type)) found.add(f);
        }
        sortDesc(found, "creationTime");
        return found;
    }

    void favorites(StubServer s) {
        // result.code is compared with the text "0"
        s.on("POST", API + "Favorite/Create", req -> {
            String userId = r.user(req);
            String type = req.param("type");
            String entityId = req.param("entityId");
            JSONObject entity = type.equals("1") ? shop(entityId) : type.equals("2") ? activity(entityId) : null;
            if (entity == null) return ok(obj("code", "1", "message", "收藏对象不存在"));
            if (favorite(store, userId, entityId, type) != null) return ok(obj("code", "2", "message", "已经收藏过了"));
            store.array("favorites").put(obj("userId", Integer.parseInt(userId), "entityId", Integer.parseInt(entityId),
                    "type", Integer.parseInt(type), "creationTime", now()));
            return ok(obj("code", "0", "message", "收藏成功"));
        });
        s.on("DELETE", API + "Favorite/Remove", req -> {
            JSONObject f = favorite(store, r.user(req), req.param("EntityId"), req.param("Type"));
            if (f == null) return ok(obj("code", "1", "message", "还没有收藏"));
            store.remove("favorites", f);
            return ok(obj("code", "0", "message", "取消成功"));
        });

        s.on("GET", API + "Favorite/GetSpreadActivity", req -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject f : favorites(r.user(req), "2")) {
                JSONObject a = activity(f.opt("entityId"));
                if (a != null) items.add(activityItem(a));
            }
            return ok(page(items, req));
        });
        s.on("GET", API + "Favorite/GetShop", req -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject f : favorites(r.user(req), "1")) {
                JSONObject shop = shop(f.opt("entityId"));
                if (shop != null) items.add(obj("shopId", shop.optInt("id"), "name", shop.optString("name"),
                        "signPicture", shop.optString("signPictureUrl"), "detailAddress", shop.optString("detailAddress"),
                        "shopUrl", shop.optString("shopUrl")));
            }
            return ok(page(items, req));
        });
    }
}

/*
 * The stand-in server's merchant routes: sub-accounts, the manager's shops, trade categories,
 * ticket redemption (a coupon redeemed once is used up), the free VIP service and the activity
 * statistics. Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.API;
import static com.evnonor.bsyq.stub.StubServer.fail;
import static com.evnonor.bsyq.stub.StubServer.ok;
import static com.evnonor.bsyq.stub.StubServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MerchantRoutes extends RouteGroup {
    static final String MEMBER = API + "ShopManagerMember/";

    MerchantRoutes(Routes r) {
        super(r);
    }

    void register(StubServer s) {
        subUsers(s);
        exchange(s);
        vip(s);

        s.on("GET", API + "ShopManager/GetAll", req -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject shop : shopsOf(r.merchant(req))) {
                if (!matches(shop.optString("name"), req.param("filter"))) continue;
                items.add(obj("id", shop.optInt("id"), "name", shop.optString("name"),
                        "signPictureId", shop.optInt("signPictureId"), "signPictureUrl", shop.optString("signPictureUrl"),
                        "provinceCode", shop.optInt("provinceCode"), "cityCode", shop.optInt("cityCode"),
                        "districtCode", shop.optInt("districtCode"), "detailAddress", shop.optString("detailAddress"),
                        "scopeOfBusiness", shop.optString("scopeOfBusiness"), "phoneNumber", shop.optString("phoneNumber"),
                        "businessHours", shop.optString("businessHours"), "businessCycle", shop.optInt("businessCycle")));
            }
            return ok(page(items, req));
        });

        s.on("POST", API + "Category/TradeCategory", req -> {
            r.merchant(req);
            List<JSONObject> found = where("tradeCategories", "enable", true);
            LandingRoutes.sortBy(found, "priority");
            return ok(page(found, req));
        });

        s.on("GET", API + "Activity/GetSpreadActivityStatistics", req -> {
            Set<String> shops = new HashSet<String>();
            for (JSONObject shop : shopsOf(r.merchant(req))) shops.add(shop.optString("id"));
            Set<String> activities = new HashSet<String>();
            for (JSONObject a : store.list("activities")) {
                if (shops.contains(a.optString("shopId"))) activities.add(a.optString("activityId"));
            }
            Set<String> guests = new HashSet<String>();
            for (JSONObject c : store.list("coupons")) {
                if (activities.contains(c.optString("activityId"))) guests.add(c.optString("userId"));
            }
            return ok(obj("shopCount", shops.size(), "spreadActivityCount", activities.size(), "guestCount", guests.size()));
        });
    }

    /** The manager of the token, refusing sub-accounts (they manage no sub-accounts). */
    JSONObject mainAccount(String id) {
        JSONObject m = store.find("merchants", "id", id);
        if (m == null) throw new StubServer.Answer(fail("子账号无权操作"));
        return m;
    }

    JSONObject subUserOf(JSONObject manager, String subId) {
        JSONObject sub = store.find("subUsers", "id", subId);
        return sub != null && sub.optString("parentId").equals(manager.optString("id")) ? sub : null;
    }

    boolean nicknameTaken(JSONObject manager, String nickname, JSONObject except) {
        for (JSONObject sub : where("subUsers", "parentId", manager.opt("id"))) {
            if (sub != except && sub.optString("nickname").equals(nickname)) return true;
        }
        return false;
    }

    void subUsers(StubServer s) {
        s.on("GET", MEMBER + "GetAllSubUser", req -> {
            JSONObject m = managerOf(r.merchant(req));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject sub : where("subUsers", "parentId", m.opt("id"))) {
                if (matches(sub.optString("nickname"), req.param("filter"))) {
                    items.add(obj("userId", sub.optInt("id"), "nickname", sub.optString("nickname"),
                            "password", sub.optString("password"), "shopId", sub.optInt("shopId")));
                }
            }
            return ok(page(items, req));
        });

        s.on("POST", MEMBER + "RegisterSubUser", req -> {
            JSONObject m = mainAccount(r.merchant(req));
            String nickname = req.param("nickname").trim();
            if (nickname.isEmpty()) return fail("请输入子账号名称");
            if (!AccountRoutes.isPassword(req.param("password"))) return fail("密码长度为6-16位");
            JSONObject shop = shop(req.param("shopId"));
            if (shop == null || !shop.optString("managerId").equals(m.optString("id"))) return fail("请选择授权店铺");
            if (nicknameTaken(m, nickname, null)) return fail("子账号名称已存在");
            int id = store.newId();
            store.array("subUsers").put(obj("id", id, "userName", m.optString("phone"), "nickname", nickname,
                    "password", req.param("password"), "shopId", shop.optInt("id"), "parentId", m.opt("id")));
            return ok(id);
        });

        // An empty password keeps the old one.
        s.on("PUT", MEMBER + "UpdateSubUser", req -> {
            JSONObject m = mainAccount(r.merchant(req));
            JSONObject sub = subUserOf(m, req.param("userId"));
            if (sub == null) return fail("子账号不存在");
            String nickname = req.param("nickname").trim();
            if (nickname.isEmpty()) return fail("请输入子账号名称");
            if (nicknameTaken(m, nickname, sub)) return fail("子账号名称已存在");
            String password = req.param("password");
            if (!password.isEmpty() && !AccountRoutes.isPassword(password)) return fail("密码长度为6-16位");
            JSONObject shop = shop(req.param("shopId"));
            if (shop == null || !shop.optString("managerId").equals(m.optString("id"))) return fail("请选择授权店铺");
            set(sub, "nickname", nickname);
            set(sub, "shopId", shop.optInt("id"));
            if (!password.isEmpty()) {
                set(sub, "password", password);
                store.revoke("merchant", sub.opt("id"));
            }
            return ok(null);
        });

        s.on("DELETE", MEMBER + "DeleteSubUser", req -> {
            JSONObject sub = subUserOf(mainAccount(r.merchant(req)), req.param("input"));
            if (sub == null) return fail("子账号不存在");
            store.remove("subUsers", sub);
            store.revoke("merchant", sub.opt("id"));
            return ok(null);
        });
    }

    /** The ticket's check before redemption by this merchant: null when it may be redeemed, else why not. */
    String refusal(JSONObject coupon, String merchantId) {
        JSONObject a = activity(coupon.opt("activityId"));
        boolean ours = false;
        for (JSONObject shop : shopsOf(merchantId)) ours |= shop.optString("id").equals(a.optString("shopId"));
        if (!ours) return "该券不是本店的券";
        int status = UserRoutes.status(coupon);
        if (status == 4) return "该券已核销";
        if (status == 7) return "该券已过期";
        if (status != 2) return "该券不可核销";
        return null;
    }

    void exchange(StubServer s) {
        // Type 1: the merchant scans the ticket's QR (its guid). Type 2: on the customer's phone (user
        // token) the clerk types the shop's verification code for the order.
        s.on("GET", API + "Exchange/GetTicketBeforeExchange", req -> {
            JSONObject coupon;
            String refusal;
            if (req.param("VerificationType").equals("1")) {
                String merchantId = r.merchant(req);
                coupon = store.find("coupons", "guid", req.param("Guid"));
                if (coupon == null) return coded(-1, "无效的券码", null);
                refusal = refusal(coupon, merchantId);
            } else if (req.param("VerificationType").equals("2")) {
                coupon = store.find("coupons", "orderId", req.param("OrderId"));
                if (coupon == null || !coupon.optString("userId").equals(r.user(req))) return coded(-1, "订单不存在", null);
                JSONObject shop = shop(activity(coupon.opt("activityId")).opt("shopId"));
                if (!shop.optString("verifyCode").equals(req.param("Code"))) return coded(-1, "核销码错误", null);
                refusal = refusal(coupon, shop.optString("managerId"));
            } else {
                return coded(-1, "核销方式错误", null);
            }
            if (refusal != null) return coded(-1, refusal, null);
            if (req.param("VerificationType").equals("2")) set(coupon, "codeChecked", true);
            JSONObject a = activity(coupon.opt("activityId"));
            return coded(0, "", obj("orderNo", coupon.optString("orderNo"), "pictureUrl", a.optString("logoPicture"),
                    "activityName", a.optString("activityName"), "ticketDisplayName", coupon.optString("ticketDisplayName"),
                    "beginIndate", coupon.optString("beginIndate"), "endIndate", coupon.optString("endIndate")));
        });

        // Type 1 needs the token of a merchant of the ticket's shop; type 2 needs the order's code
        // checked by a type 2 lookup before (it stands for the shop's consent).
        s.on("POST", API + "Exchange/Exchange", req -> {
            String type = req.param("verificationType");
            String merchantId = type.equals("1") ? r.merchant(req) : null;
            JSONObject coupon = store.find("coupons", "orderNo", req.param("orderNo"));
            if (coupon == null) return coded(-1, "订单不存在", null);
            if (type.equals("2")) {
                if (!coupon.optBoolean("codeChecked")) return coded(-1, "请先输入核销码", null);
                merchantId = shop(activity(coupon.opt("activityId")).opt("shopId")).optString("managerId");
            } else if (merchantId == null) {
                return coded(-1, "核销方式错误", null);
            }
            String refusal = refusal(coupon, merchantId);
            if (refusal != null) return coded(-1, refusal, null);
            set(coupon, "orderStatus", 4);
            set(coupon, "exchangeTime", now());
            set(coupon, "exchangedBy", merchantId);
            set(coupon, "verificationType", req.param("verificationType"));
            return coded(0, "核销成功", null);
        });
    }

    void vip(StubServer s) {
        s.on("GET", API + "VipService/GetConpons", req -> {
            JSONObject m = managerOf(r.merchant(req));
            return ok(obj("coupons", array(where("vipCoupons", "merchantId", m.opt("id")))));
        });

        // Opening a service once gives its coupons and the VIP mark; it cannot be taken twice.
        s.on("POST", API + "VipService/Open", req -> {
            JSONObject m = mainAccount(r.merchant(req));
            JSONObject service = store.find("vipServices", "id", req.param("vipServiceId"));
            if (service == null) return coded(1, "服务不存在", null);
            for (JSONObject c : where("vipCoupons", "merchantId", m.opt("id"))) {
                if (c.optString("vipServiceId").equals(service.optString("id"))) return coded(2, "您已经领取过了", null);
            }
            JSONArray coupons = service.optJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = new JSONObject(coupons.getJSONObject(i).toString());
                set(c, "id", store.newId());
                set(c, "merchantId", m.opt("id"));
                set(c, "vipServiceId", service.opt("id"));
                set(c, "paymentType", req.param("paymentType"));
                set(c, "creationTime", now());
                store.array("vipCoupons").put(c);
            }
            set(m, "isVip", true);
            return coded(0, "领取成功", null);
        });
    }
}

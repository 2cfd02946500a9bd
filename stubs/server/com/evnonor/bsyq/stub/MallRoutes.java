/*
 * The stand-in server's mall routes ({code, msg, data} envelope): the product feed and search,
 * the latest products, the salesman state and identity of the user-centre account, and mall
 * orders with their payment. Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.mall;

import com.evnonor.bsyq.stub.StubServer.Req;
import com.evnonor.bsyq.stub.StubServer.Resp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MallRoutes extends RouteGroup {
    static final String APP = "/mall/app/";

    MallRoutes(Routes r) {
        super(r);
    }

    void register(StubServer s) {
        s.on("GET", APP + "products", req -> {
            boolean live = req.param("showLiveStatus").equals("true");
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (JSONObject p : products(req)) {
                if (!matches(p.optString("title"), req.param("title"))) continue;
                JSONObject o = product(p);
                set(o, "discount", String.valueOf(p.optDouble("discount")));
                if (live) {
                    set(o, "liveStatus", p.optInt("liveStatus", -1));
                    if (p.has("liveRoomId")) set(o, "liveRoomId", p.optInt("liveRoomId"));
                }
                records.add(o);
            }
            return mall(200, "操作成功", mallPage(records, req));
        });

        s.on("GET", APP + "gm/product/latest", req -> {
            List<JSONObject> latest = products(req);
            sortDesc(latest, "createTime");
            List<JSONObject> records = new ArrayList<JSONObject>();
            for (JSONObject p : latest) records.add(product(p));
            return mall(200, "操作成功", mallPage(records, req));
        });

        // No "data" at all for an account that never applied (the app tests has("data")).
        s.on("GET", APP + "salesman", req -> {
            JSONObject sm = store.find("salesmen", "userId", r.mall(req));
            if (sm == null) return Resp.json(200, obj("code", 200, "msg", "操作成功"));
            return mall(200, "操作成功", obj("userId", sm.optString("userId"), "auditStatus", sm.optInt("auditStatus"),
                    "realName", sm.optString("realName"), "applyTime", sm.optString("applyTime")));
        });
        s.on("GET", APP + "salesman/identity", req -> {
            JSONObject sm = store.find("salesmen", "userId", r.mall(req));
            return mall(200, "操作成功", sm != null && sm.optInt("auditStatus") == 3 ? sm.optString("identity") : "");
        });

        payments(s);
    }

    /** The products of the platform asked for (0 when not said), in display order. */
    List<JSONObject> products(Req req) {
        String platform = req.param("platform").isEmpty() ? "0" : req.param("platform");
        return where("products", "platform", platform);
    }

    /** A product record as both product lists read it (discount a number here). */
    static JSONObject product(JSONObject p) {
        JSONObject o = new JSONObject();
        for (String key : new String[] {"id", "productNumber", "productCategoryId", "title", "price", "mainPictureId",
                "mainPictureUrl", "deliveryMethod", "storeIds", "salesStoreIds", "salesVolume", "totalStock", "minPrice",
                "discount", "storeType", "tagType", "tag"}) {
            if (p.has(key)) set(o, key, p.opt(key));
        }
        return o;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** The caller's own order from the path's last segment; else the answer is a mall error. */
    JSONObject order(Req req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        JSONObject o = store.find("mallOrders", "id", id);
        if (o == null || !o.optString("userId").equals(r.mall(req))) throw new StubServer.Answer(mall(404, "订单不存在", null));
        return o;
    }

    void payments(StubServer s) {
        // registered before the shorter /mall/app/order/ prefix, which would otherwise take it
        s.onPrefix("GET", APP + "order/pay/result/", req -> {
            JSONObject o = order(req);
            boolean paid = o.optString("payState").equals("PAID");
            return mall(200, "操作成功", obj("orderId", o.optInt("id"), "success", paid,
                    "amount", money(o.optDouble("totalAmount"))));
        });
        s.onPrefix("GET", APP + "order/", req -> {
            JSONObject o = order(req);
            return mall(200, "操作成功", obj("id", o.optInt("id"), "orderNo", o.optString("orderNo"),
                    "title", o.optString("title"), "totalAmount", money(o.optDouble("totalAmount")),
                    "payState", o.optString("payState"), "payType", o.optInt("payType"), "createTime", o.optString("createTime")));
        });

        // payType 11 pays through the bank's SDK (certificationType 1, payData handed on as is); any
        // other through WeChat (payData holds TradeType, PrepayId and OrderInfo as JSON text). A
        // failure also carries "Content", which PayResultsActivity toasts.
        s.on("POST", APP + "order/payment", req -> {
            String userId = r.mall(req);
            JSONObject o = store.find("mallOrders", "id", req.param("orderId"));
            if (o == null || !o.optString("userId").equals(userId)) return payError("订单不存在");
            if (o.optString("payState").equals("PAID")) return payError("订单已支付");
            int payType = req.intParam("payType", 0);
            String payNo = "P" + store.newId();
            String amount = money(o.optDouble("totalAmount"));
            String payData;
            if (payType == 11) {
                payData = obj("orderNo", o.optString("orderNo"), "payNo", payNo, "amount", amount,
                        "subject", o.optString("title")).toString();
            } else {
                String prepayId = "wx" + payNo;
                JSONObject info = obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", prepayId,
                        "package", "Sign=WXPay", "noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(prepayId.hashCode()));
                payData = obj("TradeType", "APP", "PrepayId", prepayId, "OrderInfo", info.toString()).toString();
            }
            store.array("payments").put(obj("payNo", payNo, "orderId", o.optInt("id"), "payType", payType,
                    "amount", amount, "state", "WAITING", "creationTime", now()));
            set(o, "payType", payType);
            return mall(200, "操作成功", obj("certificationType", payType == 11 ? 1 : 2, "orderId", o.optInt("id"), "payData", payData));
        });
    }

    static Resp payError(String msg) {
        return Resp.json(200, obj("code", 500, "msg", msg, "Content", msg, "data", null));
    }
}

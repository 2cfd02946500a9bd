/*
 * The base of the stand-in server's route groups beyond the core (accounts, lists, merchant,
 * sharing, mall): the store, and short helpers over its data (activities, shops, dates, paging,
 * building JSON). Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import com.evnonor.bsyq.stub.StubServer.Req;
import com.evnonor.bsyq.stub.StubServer.Resp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

abstract class RouteGroup {
    /** the time format of the data and of the replies (the app parses "yyyy-MM-dd HH:mm") */
    static final String TIME = "yyyy-MM-dd HH:mm";

    final Routes r;
    final Store store;

    RouteGroup(Routes r) {
        this.r = r;
        this.store = r.store;
    }

    abstract void register(StubServer s);

    // ---- JSON ----

    /** An object of key, value, key, value … */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray array(List<JSONObject> items) {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.put(o);
        return a;
    }

    /** ABP success whose result is {code, message, data}. */
    static Resp coded(int code, String message, Object data) {
        return StubServer.ok(StubServer.coded(code, message, data));
    }

    /** The objects of a data array whose key has the value (compared as text). */
    List<JSONObject> where(String name, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : store.list(name)) {
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) out.add(o);
        }
        return out;
    }

    /** True when the filter is empty or the text holds it. */
    static boolean matches(String text, String filter) {
        return filter == null || filter.trim().isEmpty() || (text != null && text.contains(filter.trim()));
    }

    static void sortDesc(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString(key).compareTo(a.optString(key));
            }
        });
    }

    /** Mall paging: {records, total, size, current, pages} of page `current` (1-based) of `size`. */
    static JSONObject mallPage(List<JSONObject> all, Req req) {
        int current = Math.max(1, req.intParam("current", 1));
        int size = Math.max(1, req.intParam("size", 10));
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (int i = (current - 1) * size; i < all.size() && i < current * size; i++) records.add(all.get(i));
        return obj("records", array(records), "total", all.size(), "size", size, "current", current,
                "pages", (all.size() + size - 1) / size);
    }

    // ---- time ----

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** True when the time ("yyyy-MM-dd HH:mm" or a bare date, meaning its end) has passed. */
    static boolean past(String time) {
        try {
            Date t = time.length() <= 10 ? new Date(new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime() + 86400000L)
                    : new SimpleDateFormat(TIME).parse(time);
            return t.before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- accounts ----

    JSONObject user(Object id) {
        return store.find("users", "id", id);
    }

    /** The shop manager behind a merchant token's id: the merchant itself, or a sub-account's parent. */
    JSONObject managerOf(String id) {
        JSONObject m = store.find("merchants", "id", id);
        if (m != null) return m;
        JSONObject sub = store.find("subUsers", "id", id);
        return sub == null ? null : store.find("merchants", "id", sub.opt("parentId"));
    }

    boolean isSubUser(String id) {
        return store.find("merchants", "id", id) == null && store.find("subUsers", "id", id) != null;
    }

    /** The shops a merchant token's id may act for: all of a manager's, or a sub-account's one. */
    List<JSONObject> shopsOf(String id) {
        JSONObject sub = isSubUser(id) ? store.find("subUsers", "id", id) : null;
        if (sub != null) {
            List<JSONObject> one = new ArrayList<JSONObject>();
            JSONObject s = shop(sub.opt("shopId"));
            if (s != null) one.add(s);
            return one;
        }
        return where("shops", "managerId", id);
    }

    // ---- activities and shops ----

    JSONObject activity(Object id) {
        return store.find("activities", "activityId", id);
    }

    JSONObject shop(Object id) {
        return store.find("shops", "id", id);
    }

    static boolean finished(JSONObject a) {
        return past(a.optString("endTime"));
    }

    /** An activity as the app's lists read it (each list reads its own subset of these names). */
    JSONObject activityItem(JSONObject a) {
        int stock = a.optInt("stock");
        boolean finished = finished(a);
        return obj("activityId", a.optInt("activityId"), "activityName", a.optString("activityName"),
                "activityUrl", a.optString("activityUrl"), "logoPicture", a.optString("logoPicture"),
                "logoPictureUrl", a.optString("logoPicture"), "condition", a.optInt("condition"),
                "stock", stock, "stockOfFree", stock, "surplus", stock, "restOfStock", stock,
                "orderTotalOfFree", a.optInt("orderTotalOfFree"), "shopPrice", a.optInt("shopPrice"),
                "shopId", a.optInt("shopId"), "endTime", a.optString("endTime"), "finished", finished,
                "isSoldOut", stock == 0, "activityStatus", finished ? 2 : 1);
    }

    List<JSONObject> activityItems(List<JSONObject> activities) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : activities) out.add(activityItem(a));
        return out;
    }

    /** The activities of a city whose name holds the filter: running ones first, each part newest first. */
    List<JSONObject> activitiesIn(String cityCode, String filter) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : store.list("activities")) {
            if ((cityCode.isEmpty() || a.optString("cityCode").equals(cityCode)) && matches(a.optString("activityName"), filter)) {
                out.add(a);
            }
        }
        sortDesc(out, "creationTime");
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Boolean.compare(finished(a), finished(b));
            }
        });
        return out;
    }
}

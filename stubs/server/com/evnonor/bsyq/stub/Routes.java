/*
 * The stand-in backend's routes: registration of every area's routes, the token checks, and the
 * start, version, push and login routes. Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.API;
import static com.evnonor.bsyq.stub.StubServer.AUTH;
import static com.evnonor.bsyq.stub.StubServer.fail;
import static com.evnonor.bsyq.stub.StubServer.ok;

import com.evnonor.bsyq.stub.StubServer.Req;
import com.evnonor.bsyq.stub.StubServer.Resp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Routes {

    public static void register(StubServer s) {
        Routes r = new Routes(s.store);
        r.core(s);
        MoreRoutes.register(s, r);
    }

    final Store store;

    Routes(Store store) {
        this.store = store;
    }

    // ---- token checks: what the app's request classes send ----

    /** The user id of "Authorization: Bearer <user token>" (JsonObjectRequest1), else 401. */
    String user(Req req) {
        String id = store.accountOf(bearer(req), "user");
        if (id == null) throw StubServer.unauthorized();
        return id;
    }

    /** The merchant (or sub-account) id of "Authorization: Bearer <merchant token>" (mJsonObjectRequest), else 401. */
    String merchant(Req req) {
        String id = store.accountOf(bearer(req), "merchant");
        if (id == null) throw StubServer.unauthorized();
        return id;
    }

    /** The user-centre id of the "token: <mall token>" header (JsonObjectRequestMall), else 401. */
    String mall(Req req) {
        String id = store.accountOf(req.header("token"), "mall");
        if (id == null) throw StubServer.unauthorized();
        return id;
    }

    static String bearer(Req req) {
        String h = req.header("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    // ---- accounts ----

    JSONObject userByPhone(String phone) {
        return store.find("users", "phone", phone);
    }

    /** The login reply of a user: tokens, expiry and the binding flags. */
    JSONObject userLogin(JSONObject u) throws JSONException {
        JSONObject r = new JSONObject();
        String token = store.issueToken("user", u.getInt("id"));
        r.put("accessToken", token);
        r.put("encryptedAccessToken", Base64.getEncoder().encodeToString(token.getBytes()));
        r.put("userId", u.getInt("id"));
        // Tokens issued here carry no issue time, and Store.accountOf never checks their age, so a
        // token stays valid until it is revoked or the server restarts; in ABP the token expires
        // after the number of seconds this field reports.
        r.put("expireInSeconds", Store.TOKEN_LIFE);
        r.put("bindWeixin", String.valueOf(u.optString("weixin").length() > 0));
        r.put("bindPhone", String.valueOf(u.optString("phone").length() > 0));
        r.put("hasWeixinInfo", String.valueOf(u.optString("weixin").length() > 0));
        r.put("isHuigongMember", String.valueOf(u.optBoolean("isHuigongMember")));
        JSONObject center = new JSONObject();
        center.put("id", "c" + u.getInt("id"));
        center.put("access_token", store.issueToken("mall", "c" + u.getInt("id")));
        center.put("refresh_token", "r" + u.getInt("id"));
        r.put("userCenterUserInfo", center);
        return r;
    }

    /** The login reply of a merchant or sub-account. */
    JSONObject merchantLogin(JSONObject m) throws JSONException {
        JSONObject r = new JSONObject();
        String token = store.issueToken("merchant", m.getInt("id"));
        r.put("accessToken", token);
        r.put("encryptedAccessToken", Base64.getEncoder().encodeToString(token.getBytes()));
        r.put("userId", m.getInt("id"));
        r.put("expireInSeconds", Store.TOKEN_LIFE);
        return r;
    }

    void core(StubServer s) {
        s.on("GET", API + "AppVersion/GetAndroidAppVersion", req -> ok(store.data.getString("appVersion")));
        s.on("GET", API + "OpenScreenAdvertsing/GetOpenScreenAd", req -> ok(store.data.opt("openScreenAd")));

        s.on("POST", AUTH + "Authenticate", req -> {
            JSONObject u = userByPhone(req.param("userNameOrEmailAddress"));
            if (u == null || !u.optString("password").equals(req.param("password"))) {
                return fail("Invalid user name or password");
            }
            return ok(userLogin(u));
        });
        s.on("POST", AUTH + "ShopManagerUserAuthenticate", req -> {
            JSONObject m = store.find("merchants", "phone", req.param("userNameOrEmailAddress"));
            if (m == null || !m.optString("password").equals(req.param("password"))) {
                return fail("Invalid user name or password");
            }
            return ok(merchantLogin(m));
        });
        s.on("POST", AUTH + "SubUserAuthenticate", req -> {
            for (JSONObject sub : store.list("subUsers")) {
                if (sub.optString("userName").equals(req.param("userName"))
                        && sub.optString("nickname").equals(req.param("nickname"))
                        && sub.optString("password").equals(req.param("password"))) {
                    return ok(merchantLogin(sub));
                }
            }
            return fail("Invalid user name or password");
        });

        s.on("POST", API + "SMSLog/RegisterUserToPush", req -> {
            String who = bearer(req);
            String id = store.accountOf(who, "user");
            String kind = "user";
            if (id == null) {
                id = merchant(req);
                kind = "merchant";
            }
            JSONObject reg = new JSONObject();
            reg.put("kind", kind);
            reg.put("accountId", id);
            reg.put("registrationId", req.param("registrationId"));
            reg.put("alias", req.param("alias"));
            reg.put("tag", req.param("tag"));
            reg.put("mobile", req.param("mobile"));
            store.array("pushRegistrations").put(reg);
            return ok(null);
        });

        s.on("GET", API + "NormalUserMember/GetBasicInfo", req -> {
            JSONObject u = store.find("users", "id", req.param("Id"));
            if (u == null) return fail("No such user");
            JSONObject r = new JSONObject();
            r.put("userId", u.getInt("id"));
            r.put("nickname", u.optString("nickname"));
            r.put("sex", u.optString("sex", "0"));
            r.put("pictureUrl", u.optString("pictureUrl"));
            r.put("pictureId", u.optString("pictureId"));
            r.put("homeAddress", u.optString("homeAddress"));
            r.put("bindWeixin", String.valueOf(u.optString("weixin").length() > 0));
            r.put("bindPhone", String.valueOf(u.optString("phone").length() > 0));
            return ok(r);
        });

        s.on("GET", API + "SMSLog/GetShopMessageHistory", req -> {
            merchant(req);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject m : store.list("shopMessages")) {
                if (m.optString("shopMessageHistoryType").equals(req.param("filter"))) found.add(m);
            }
            return ok(StubServer.page(found, req));
        });

        s.on("GET", "/homeShareData.json", req -> Resp.text(store.data.getJSONObject("homeShareData").toString()));
        s.on("GET", "/client/room.txt", req -> Resp.text(store.data.getString("liveRoomId")));
        s.onPrefix("GET", "/image", req -> new Resp(200, "image/png", Images.placeholder(req.path)));
    }
}

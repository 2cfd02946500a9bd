package com.evnonor.bsyq.volleyUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.host.HostTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** L-1, L-2: requests through the real NetVolleyManager and request classes to the stand-in server. */
public class NetVolleyManagerTest extends HostTest {
    static final String APP = "https://www.appserver.example/api/services/app/";
    static final String AUTH = "https://www.appserver.example/api/TokenAuth/";

    /** Records what the listener registered under its key is told. */
    static class Listener implements NetVolleyManager.INetVolleyNotify {
        Object tag;
        JSONObject json;
        String text;
        String failure;
        /**
         * Raised by every callback, the JSONArray one included, which records nothing else; await
         * waits on it.
         */
        int calls;

        @Override
        public void requestSucceed(String requestID, Object requestName, JSONObject object) {
            tag = requestName;
            json = object;
            calls++;
        }

        @Override
        public void requestSucceed(String requestID, Object requestName, HashMap maps, String s) {
            tag = requestName;
            text = s;
            calls++;
        }

        @Override
        public void requestSucceed(String requestID, Object requestName, JSONArray array) {
            calls++;
        }

        @Override
        public void requestFailure(String requestID, Object requestName, String s) {
            tag = requestName;
            failure = s;
            calls++;
        }
    }

    private Listener listen(String key) {
        Listener l = new Listener();
        // Drops any listener left under the key before this one is set.
        NetVolleyManager.GetInstance().reMoveNotify(key);
        NetVolleyManager.GetInstance().setNotify(key, l);
        return l;
    }

    private void await(final Listener l) throws Exception {
        // Returns on the first callback, success or failure alike; waitUntil fails after 45
        // seconds.
        waitUntil(() -> l.calls > 0);
    }

    private JSONObject login() throws Exception {
        Listener l = listen("login");
        Map<String, String> body = new HashMap<>();
        body.put("userNameOrEmailAddress", "13800000001");
        body.put("password", "123456");
        body.put("rememberClient", "true");
        NetVolleyManager.GetInstance().postObject(app, "login", "Login", AUTH + "Authenticate", body);
        await(l);
        // On a failed login json stays null, so this line throws instead of returning.
        return l.json.getJSONObject("result");
    }

    @Test
    public void L1_resultReachesTheListenerOfItsKey() throws Exception {
        Listener l = listen("version");
        NetVolleyManager.GetInstance().getobjact(app, "version", "Version", APP + "AppVersion/GetAndroidAppVersion", new HashMap<String, String>());
        await(l);
        assertEquals("Version", l.tag);
        assertEquals("1.0.0", l.json.getString("result"));
    }

    @Test
    public void L1_serverErrorReachesRequestFailureWithTheBody() throws Exception {
        // An empty user token means the server refuses; its error body reaches requestFailure as
        // text, parsed here as JSON with error.message.
        BsApplication.token = "";
        Listener l = listen("push");
        NetVolleyManager.GetInstance().postObjectToken(app, "push", "Push", APP + "SMSLog/RegisterUserToPush", new HashMap<String, String>(), null);
        await(l);
        // A refusal must not also reach the JSONObject success callback.
        assertNull(l.json);
        assertTrue(new JSONObject(l.failure).getJSONObject("error").getString("message").contains("did not login"));
    }

    @Test
    public void L1_removedListenerGetsNothing() throws Exception {
        Listener gone = listen("gone");
        Listener other = listen("other");
        NetVolleyManager.GetInstance().getobjact(app, "gone", "A", APP + "AppVersion/GetAndroidAppVersion", new HashMap<String, String>());
        // The listener for "gone" is removed while its request is still in flight.
        NetVolleyManager.GetInstance().reMoveNotify("gone");
        NetVolleyManager.GetInstance().getobjact(app, "other", "B", APP + "AppVersion/GetAndroidAppVersion", new HashMap<String, String>());
        await(other);
        // Both requests have reached the server; the sleep gives the late reply for "gone" time to
        // arrive on Volley's threads, and the looper run after it delivers anything it posted.
        waitUntil(() -> server.log().size() >= 2);
        Thread.sleep(200);
        waitUntil(() -> true);
        assertEquals(0, gone.calls);
    }

    @Test
    public void L2_userTokenVariantsSendTheUserToken() throws Exception {
        JSONObject session = login();
        // The user-token variants read this static field, so the login's token is put here first.
        BsApplication.token = session.getString("accessToken");
        Listener l = listen("info");
        NetVolleyManager.GetInstance().getobjactToken(app, "info", "Info", APP + "NormalUserMember/GetBasicInfo?Id=" + session.getString("userId"));
        await(l);
        assertEquals("小播", l.json.getJSONObject("result").getString("nickname"));

        Listener push = listen("push");
        Map<String, String> body = new HashMap<>();
        body.put("registrationId", "r1");
        body.put("alias", session.getString("userId"));
        NetVolleyManager.GetInstance().postObjectToken(app, "push", "Push", APP + "SMSLog/RegisterUserToPush", body, null);
        await(push);
        assertEquals("true", push.json.getString("success"));
        // The server files the registration as a user's, which shows the user token was sent.
        assertEquals("user", server.store.list("pushRegistrations").get(0).getString("kind"));
    }

    @Test
    public void L2_merchantVariantSendsTheMerchantTokenAndAUserTokenIsRefused() throws Exception {
        String url = APP + "SMSLog/GetShopMessageHistory?skipCount=0&maxResultCount=10&filter=2";
        // A merchant token issued straight from the server's store, with no login request.
        BsApplication.merchantstoken = server.store.issueToken("merchant", 501);
        Listener l = listen("notices");
        NetVolleyManager.GetInstance().getobjactmToken(app, "notices", "Notices", url);
        await(l);
        assertEquals("活动审核通过", l.json.getJSONObject("result").getJSONArray("items").getJSONObject(0).getString("title"));

        // A user token in the merchant field is refused with the "did not login" text.
        BsApplication.merchantstoken = server.store.issueToken("user", 1);
        Listener refused = listen("notices2");
        NetVolleyManager.GetInstance().getobjactmToken(app, "notices2", "Notices", url);
        await(refused);
        assertTrue(refused.failure.contains("did not login"));
    }

    @Test
    public void L2_plainTextVariantReadsUtf8() throws Exception {
        Listener l = listen("share");
        NetVolleyManager.GetInstance().getStr(app, "share", "Share", "https://www.live-site.example/homeShareData.json", new HashMap());
        await(l);
        // The non-ASCII title matches only if the body was decoded as UTF-8.
        assertEquals("播商友圈", new JSONObject(l.text).getString("shareTitle"));
    }
}

/*
 * The stand-in backend's state: loaded from the files in stubs/server/data at each start, then kept and
 * changed in memory (users, SMS codes sent, tokens, favourites, orders …). Part of the stand-in
 * server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {
    /** the data files; their top-level keys are merged into one object */
    public static final String DATA_DIR = "stubs/server/data";
    /** seconds a login token lives (expireInSeconds) */
    public static final int TOKEN_LIFE = 86400;

    /** the data file, as loaded and changed since */
    public final JSONObject data;
    /** token -> {kind: user|merchant|mall, id} */
    public final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
    /** phone + "/" + vcodeUseType -> the SMS code last sent */
    public final Map<String, String> vcodes = new HashMap<String, String>();
    /** file name -> the bytes of a picture uploaded with Picture/UploadBase64 (served under /upload/) */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private int nextId = 1000;

    public Store(JSONObject data) {
        this.data = data;
    }

    public static Store load() throws Exception {
        JSONObject data = new JSONObject();
        File[] files = new File(DATA_DIR).listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (!f.getName().endsWith(".json")) continue;
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String k = keys.next();
                data.put(k, part.get(k));
            }
        }
        return new Store(data);
    }

    public int newId() {
        return ++nextId;
    }

    /** The named array of the data file (made empty when absent). */
    public JSONArray array(String name) {
        JSONArray a = data.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                data.put(name, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    /** The objects of the named array, in order. */
    public List<JSONObject> list(String name) {
        JSONArray a = array(name);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    /** The first object of the named array whose key has the value (compared as text), or null. */
    public JSONObject find(String name, String key, Object value) {
        for (JSONObject o : list(name)) {
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public void remove(String name, JSONObject item) {
        JSONArray a = array(name);
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == item) {
                a.remove(i);
                return;
            }
        }
    }

    /** A new token of that kind for that account id. */
    public String issueToken(String kind, Object id) {
        String token = kind + "-" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        JSONObject o = new JSONObject();
        try {
            o.put("kind", kind);
            o.put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        tokens.put(token, o);
        return token;
    }

    /** The account id a token stands for, if it is of that kind; else null. */
    public String accountOf(String token, String kind) {
        JSONObject o = token == null ? null : tokens.get(token);
        return o != null && kind.equals(o.optString("kind")) ? o.optString("id") : null;
    }

    /** Drops every token of that account. */
    public void revoke(String kind, Object id) {
        List<String> gone = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> e : tokens.entrySet()) {
            if (kind.equals(e.getValue().optString("kind")) && String.valueOf(id).equals(e.getValue().optString("id"))) {
                gone.add(e.getKey());
            }
        }
        for (String t : gone) tokens.remove(t);
    }

    /** Makes and keeps a 6-digit SMS code for that phone and use. */
    public String sendVcode(String phone, String useType) {
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(phone + "/" + useType, code);
        return code;
    }

    /** The code last sent to that phone for that use, or null (what the phone's owner reads). */
    public String vcode(String phone, String useType) {
        return vcodes.get(phone + "/" + useType);
    }

    /** True once, when the code is the one sent for that phone and use; the code is then used up. */
    public boolean useVcode(String phone, String useType, String code) {
        String key = phone + "/" + useType;
        if (code != null && code.equals(vcodes.get(key))) {
            vcodes.remove(key);
            return true;
        }
        return false;
    }
}

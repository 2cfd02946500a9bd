/*
 * The stand-in server's account routes: phone checks, SMS codes, registration, passwords and
 * phones, WeChat login and binding, profiles of users and shop managers, closing an account and
 * picture upload. Part of the stand-in server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.API;
import static com.evnonor.bsyq.stub.StubServer.AUTH;
import static com.evnonor.bsyq.stub.StubServer.fail;
import static com.evnonor.bsyq.stub.StubServer.ok;

import com.evnonor.bsyq.stub.StubServer.Req;
import com.evnonor.bsyq.stub.StubServer.Resp;

import org.json.JSONObject;

import java.util.Base64;

class AccountRoutes extends RouteGroup {

    AccountRoutes(Routes r) {
        super(r);
    }

    void register(StubServer s) {
        member(s);
        weixin(s);
        normalUser(s);
        shopManager(s);
        picture(s);
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    static boolean isPassword(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    /** China Mobile's number blocks (the merchant header offers them a partner popup). */
    static boolean isChinaMobile(String phone) {
        return phone.matches("1(3[4-9]|47|5[0-27-9]|78|8[2-478]|98)\\d{8}");
    }

    JSONObject merchantByPhone(String phone) {
        return store.find("merchants", "phone", phone);
    }

    /** The user's WeChat identity for an auth code handed on by the app's WeChat entry activity. */
    static String weixinIdentity(String code) {
        return "wx:" + code;
    }

    void member(StubServer s) {
        s.on("POST", API + "Member/PhoneForNormalUserIsValid", req -> {
            String phone = req.param("phone");
            if (!isPhone(phone)) return coded(2, "请输入正确的手机号", null);
            return r.userByPhone(phone) == null ? coded(0, "该手机号可以注册", null) : coded(1, "该手机号已注册", null);
        });
        s.on("POST", API + "Member/PhoneForManagerAborigineIsValid", req -> {
            String phone = req.param("phone");
            if (!isPhone(phone)) return coded(2, "请输入正确的手机号", null);
            return merchantByPhone(phone) == null ? coded(0, "该手机号还未注册商家", null) : coded(1, "该手机号已注册", null);
        });

        s.on("POST", API + "Member/SendVcode", req -> {
            String phone = req.param("phone");
            String type = req.param("vcodeUseType");
            if (!isPhone(phone)) return fail("请输入正确的手机号");
            if (!type.matches("1|2|10|11|21|30")) return fail("验证码类型错误");
            boolean user = r.userByPhone(phone) != null;
            boolean merchant = merchantByPhone(phone) != null;
            if (type.equals("1") && user || type.equals("2") && merchant || type.equals("21") && merchant) {
                return fail("该手机号已注册");
            }
            if (type.equals("10") && !user || type.equals("11") && !merchant) return fail("该手机号未注册");
            store.sendVcode(phone, type);
            return ok(null);
        });

        // Called without a token (forgotten password) and with a merchant token (password change).
        s.on("PUT", API + "Member/UpdatePassword", req -> {
            String phone = req.param("userName");
            boolean merchant = req.param("userType").equals("2");
            JSONObject account = merchant ? merchantByPhone(phone) : r.userByPhone(phone);
            if (account == null) return fail("账号不存在");
            if (!isPassword(req.param("newPassword"))) return fail("密码长度为6-16位");
            if (!store.useVcode(phone, merchant ? "11" : "10", req.param("vcode"))) return fail("验证码错误");
            set(account, "password", req.param("newPassword"));
            store.revoke(merchant ? "merchant" : "user", account.opt("id"));
            return coded(0, "修改成功", null);
        });

        s.on("PUT", API + "Member/UpdatePhone", req -> {
            String id = r.merchant(req);
            JSONObject m = store.find("merchants", "id", id);
            if (m == null) return fail("子账号不能修改手机号");
            String phone = req.param("phone");
            if (!isPhone(phone)) return fail("请输入正确的手机号");
            JSONObject holder = merchantByPhone(phone);
            if (holder != null && holder != m) return fail("该手机号已被使用");
            String password = req.param("newPassword");
            if (!password.isEmpty() && !isPassword(password)) return fail("密码长度为6-16位");
            if (!store.useVcode(phone, "21", req.param("vcode"))) return fail("验证码错误");
            set(m, "phone", phone);
            set(m, "accountNumber", phone);
            if (!password.isEmpty()) set(m, "password", password);
            // sub-accounts log in with their manager's phone
            for (JSONObject sub : where("subUsers", "parentId", id)) set(sub, "userName", phone);
            return coded(0, "修改成功", null);
        });

        s.on("POST", API + "Member/Close", req -> {
            String id = r.merchant(req);
            JSONObject m = store.find("merchants", "id", id);
            if (m == null) return fail("子账号不能注销");
            if (req.param("reason").isEmpty()) return fail("请选择注销原因");
            store.array("closedAccounts").put(obj("id", m.opt("id"), "phone", m.optString("phone"),
                    "reason", req.param("reason"), "time", now()));
            for (JSONObject sub : where("subUsers", "parentId", id)) {
                store.revoke("merchant", sub.opt("id"));
                store.remove("subUsers", sub);
            }
            store.revoke("merchant", m.opt("id"));
            store.remove("merchants", m);
            return coded(0, "注销成功", null);
        });
    }

    void weixin(StubServer s) {
        // CommonLoginActivity reads result.data.* (LoginActivity's result.* reading is unreached).
        s.on("POST", AUTH + "WeixinAuthenticate", req -> {
            String code = req.param("code");
            if (code.isEmpty()) return fail("微信授权失败");
            JSONObject u = store.find("users", "weixin", weixinIdentity(code));
            if (u == null) {
                int id = store.newId();
                // no phone or password until the user sets them: nobody logs in as it with empty ones
                u = obj("id", id, "nickname", "微信用户" + id, "sex", "0",
                        "pictureUrl", "", "pictureId", "", "homeAddress", "", "weixin", weixinIdentity(code),
                        "isHuigongMember", false);
                store.array("users").put(u);
            }
            return coded(0, "登录成功", r.userLogin(u));
        });

        // Called with a user token, and without one right after registration: the body's userId rules.
        s.on("POST", AUTH + "BindWexin", req -> bind(req, false));
        s.on("POST", AUTH + "ChangeBindWexin", req -> {
            if (!r.user(req).equals(req.param("userId"))) return fail("只能切换自己账号的微信");
            return bind(req, true);
        });

        s.on("POST", AUTH + "UpdateUsernameAndPasswordForWexinUser", req -> {
            JSONObject u = user(req.param("userId"));
            if (u == null) return coded(3, "用户不存在", null);
            String phone = req.param("userName");
            if (!isPhone(phone)) return coded(2, "请输入正确的手机号", null);
            JSONObject holder = r.userByPhone(phone);
            if (holder != null && holder != u) return coded(1, "该手机号已注册，请直接登录", null);
            if (!isPassword(req.param("password"))) return coded(2, "密码长度为6-16位", null);
            if (!store.useVcode(phone, "30", req.param("vcode"))) return coded(2, "验证码错误", null);
            set(u, "phone", phone);
            set(u, "password", req.param("password"));
            return coded(0, "设置成功", r.userLogin(u));
        });
    }

    /** BindWexin (refused when the account already has another WeChat) and ChangeBindWexin. */
    Resp bind(Req req, boolean change) throws Exception {
        JSONObject u = user(req.param("userId"));
        if (u == null) return fail("用户不存在");
        if (req.param("code").isEmpty()) return fail("微信授权失败");
        String wx = weixinIdentity(req.param("code"));
        JSONObject holder = store.find("users", "weixin", wx);
        if (holder != null && holder != u) return coded(1, "该微信已绑定其他账号，请用微信直接登录", null);
        if (!change && !u.optString("weixin").isEmpty() && !u.optString("weixin").equals(wx)) {
            return coded(2, "该账号已绑定微信，请使用切换绑定", null);
        }
        set(u, "weixin", wx);
        return coded(0, change ? "切换成功" : "绑定成功", r.userLogin(u));
    }

    void normalUser(StubServer s) {
        s.on("POST", API + "NormalUserMember/RegisterNormalUser", req -> {
            String phone = req.param("userName");
            if (!isPhone(phone)) return coded(2, "请输入正确的手机号", null);
            if (r.userByPhone(phone) != null) return coded(1, "该手机号已注册", null);
            if (!isPassword(req.param("password"))) return coded(2, "密码长度为6-16位", null);
            if (!store.useVcode(phone, "1", req.param("vcode"))) return coded(2, "验证码错误", null);
            int id = store.newId();
            store.array("users").put(obj("id", id, "phone", phone, "password", req.param("password"),
                    "nickname", "用户" + phone.substring(7), "sex", "0", "pictureUrl", "", "pictureId", "",
                    "homeAddress", "", "weixin", "", "isHuigongMember", false));
            return coded(0, "注册成功", String.valueOf(id));
        });

        s.on("PUT", API + "NormalUserMember/UpdateBasicInfo", req -> {
            JSONObject u = user(r.user(req));
            if (req.body.has("nickname") && req.param("nickname").trim().isEmpty()) return fail("昵称不能为空");
            if (req.body.has("sex") && !req.param("sex").matches("[012]")) return fail("性别错误");
            for (String key : new String[] {"nickname", "sex", "pictureUrl", "pictureId", "homeAddress"}) {
                if (req.body.has(key)) set(u, key, req.param(key));
            }
            return ok(null);
        });

        s.on("POST", API + "NormalUserMember/UnBindWeixin", req -> {
            JSONObject u = user(r.user(req));
            if (u.optString("weixin").isEmpty()) return fail("还没有绑定微信");
            set(u, "weixin", "");
            return ok(null);
        });
    }

    void shopManager(StubServer s) {
        s.on("POST", API + "ShopManagerMember/RegisterAborigineUser", req -> {
            String phone = req.param("userName");
            if (!isPhone(phone)) return coded(2, "请输入正确的手机号", null);
            if (merchantByPhone(phone) != null) return coded(1, "该手机号已注册", null);
            if (!isPassword(req.param("password"))) return coded(2, "密码长度为6-16位", null);
            if (!store.useVcode(phone, "2", req.param("vcode"))) return coded(2, "验证码错误", null);
            int id = store.newId();
            store.array("merchants").put(obj("id", id, "phone", phone, "password", req.param("password"),
                    "accountNumber", phone, "enterpriseName", null, "categoryId", "", "categoryName", "",
                    "pictureUrl", "", "pictureId", "", "isVip", false, "isChinaMobile", isChinaMobile(phone)));
            return coded(0, "注册成功", String.valueOf(id));
        });

        // Read with a merchant token (MerchantHomeActivity) and without one (MerchantHomeFragment).
        s.on("GET", API + "ShopManagerMember/GetBasicInfo", req -> {
            String id = req.param("Id");
            JSONObject m = managerOf(id);
            if (m == null) return fail("账号不存在");
            JSONObject sub = isSubUser(id) ? store.find("subUsers", "id", id) : null;
            return ok(obj("userId", m.opt("id"), "accountNumber", m.optString("accountNumber"),
                    "enterpriseName", m.opt("enterpriseName"), "categoryId", m.optString("categoryId"),
                    "categoryName", m.optString("categoryName"), "pictureUrl", m.optString("pictureUrl"),
                    "pictureId", m.optString("pictureId"), "nickname", sub == null ? "" : sub.optString("nickname"),
                    "isVip", m.optBoolean("isVip"), "isChinaMobile", m.optBoolean("isChinaMobile")));
        });

        // accountNumber changes only through UpdatePhone, and isVip/isChinaMobile are the server's.
        s.on("PUT", API + "ShopManagerMember/UpdateBasicInfo", req -> {
            JSONObject m = store.find("merchants", "id", r.merchant(req));
            if (m == null) return fail("子账号不能修改资料");
            for (String key : new String[] {"pictureUrl", "pictureId", "enterpriseName", "categoryId", "categoryName"}) {
                if (!req.body.has(key)) continue;
                String v = req.param(key).trim();
                set(m, key, key.equals("enterpriseName") && (v.isEmpty() || v.equals("null")) ? null : v);
            }
            return ok(null);
        });
    }

    void picture(StubServer s) {
        s.on("POST", API + "Picture/UploadBase64", req -> {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(req.param("base64"));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) return fail("图片数据无效");
            int id = store.newId();
            String name = id + (isPng(bytes) ? ".png" : ".jpg");
            store.uploads.put(name, bytes);
            return ok(obj("url", "https://www.shop-service.example/upload/" + name, "id", id));
        });
        // an uploaded picture comes back as stored
        s.onPrefix("GET", "/upload", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            byte[] bytes = store.uploads.get(name);
            if (bytes == null) return new Resp(200, "image/png", Images.placeholder(req.path));
            return new Resp(200, isPng(bytes) ? "image/png" : "image/jpeg", bytes);
        });
    }

    static boolean isPng(byte[] b) {
        return b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }
}

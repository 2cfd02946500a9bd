/*
 * The stand-in server's share routes: short ids for shared theme URLs and the QR codes of
 * activity pages (a real PNG made with ZXing, base64-encoded). Part of the stand-in server (see
 * StubServer).
 */
package com.evnonor.bsyq.stub;

import static com.evnonor.bsyq.stub.StubServer.API;
import static com.evnonor.bsyq.stub.StubServer.fail;
import static com.evnonor.bsyq.stub.StubServer.ok;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

class ShareRoutes extends RouteGroup {

    ShareRoutes(Routes r) {
        super(r);
    }

    /** A 240-pixel QR code of the text, as base64 PNG. */
    static String qrBase64(String text) throws WriterException, IOException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    void register(StubServer s) {
        s.on("POST", API + "ShareUrl/Create", req -> {
            String userId = r.user(req);
            String url = req.param("url");
            if (url.isEmpty()) return fail("分享地址不能为空");
            JSONObject known = store.find("shareUrls", "url", url);
            if (known != null) return ok(known.optInt("id"));
            int id = store.newId();
            store.array("shareUrls").put(obj("id", id, "url", url, "userId", userId, "creationTime", now()));
            return ok(id);
        });

        // Called with a user token, a merchant token, and (ShareLineActivity) with none: no token asked.
        // Type 1 adds the relay's serial number, 2 the salesman, 3 is a shared theme URL by its id.
        // A failure's message is also in data, which ShareLineActivity toasts.
        s.on("GET", API + "Activity/GetWxQrCodeOfActivityDetailPage", req -> {
            String type = req.param("QrCodeType");
            String url;
            if (type.equals("3")) {
                JSONObject shared = store.find("shareUrls", "id", req.param("PromotionUrlId"));
                if (shared == null) return coded(-1, "分享地址不存在", "分享地址不存在");
                url = shared.optString("url");
            } else {
                JSONObject a = activity(req.param("activityId"));
                if (a == null) return coded(-1, "活动不存在", "活动不存在");
                url = a.optString("activityUrl");
                if (type.equals("1") && !req.param("SerialNumber").isEmpty()) url += "&serialNumber=" + req.param("SerialNumber");
                if (type.equals("2") && !req.param("SalesmanId").isEmpty()) url += "&salesmanId=" + req.param("SalesmanId");
            }
            return coded(0, "成功", qrBase64(url));
        });
    }
}

package com.evnonor.bsyq.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateQRCode_Utils {

    /**
     * Encodes content (UTF-8, no quiet zone) as a QR code picture of width × height px: black
     * modules on white.
     *
     * @return the picture, or null when the content is empty or cannot be encoded
     */
    public static Bitmap create2DCoderBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        return encode(content, width, height, hints);
    }

    /**
     * Encodes content with the ZXing hints as a QR code picture of width × height px: black
     * modules on white.
     *
     * @return the picture, or null when the content is empty or cannot be encoded
     */
    public static Bitmap encode(String content, int width, int height, Map<EncodeHintType, Object> hints) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

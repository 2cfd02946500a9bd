package com.evnonor.bsyq.qr;

import android.graphics.Bitmap;

import com.evnonor.bsyq.qrcode.CreateQRCode_Utils;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code pictures with ZXing.
 */
public class QRCodeEncoder {

    /**
     * Encodes content (UTF-8, error correction H, one module of quiet zone) as a square QR code
     * picture of size × size px: black modules on white. Call it off the main thread for large
     * sizes.
     *
     * @return the picture, or null when the content cannot be encoded
     */
    public static Bitmap syncEncodeQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        return CreateQRCode_Utils.encode(content, size, size, hints);
    }
}

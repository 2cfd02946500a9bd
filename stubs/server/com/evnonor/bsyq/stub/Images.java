/*
 * The stand-in backend's pictures: every image path it names is a small solid-colour PNG, the
 * colour taken from the path so that different pictures look different. Part of the stand-in
 * server (see StubServer).
 */
package com.evnonor.bsyq.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Images {

    public static byte[] placeholder(String path) throws IOException {
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

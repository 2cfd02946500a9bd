package com.evnonor.bsyq.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;

/**
 * Host set-up: Robolectric's ImageDecoder cannot open a file source, which the framework's
 * MediaStore.Images.Media.insertImage(resolver, path, …) decodes first; this one decodes the file
 * with BitmapFactory and inserts the bitmap through the framework's own bitmap variant.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMediaHost {
    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) throw new FileNotFoundException(imagePath);
        return MediaStore.Images.Media.insertImage(cr, bitmap, name, description);
    }
}

/*
 * Lets the user pick a gallery picture, decodes a barcode from it and returns the text. A tap on
 * tvalbum starts the picker. onActivityResult loads the picture through loadBitmap, which reads
 * its size first and then a scaled-down copy, and passes the bitmap to the static decode, which
 * runs ZXing's MultiFormatReader over its pixels. When a code is found, the screen finishes with
 * the text. When anything fails, a toast appears and the screen stays open, so another picture can
 * be chosen.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture chosen in the gallery ("从相册选择") and hands its text back:
 * resultCode 999 with String extra "result", the contract of the live callers
 * (MerchantHomeActivity through its parent, MyActivity).
 */
public class ScanCodeActivity extends Activity implements View.OnClickListener {
    /** result code the callers test */
    public static final int RESULT_SCAN = 999;
    /**
     * Request code for the gallery pick; results with any other code are ignored.
     */
    private static final int REQUEST_PICK = 1;
    /** pictures are scaled down to about this size on their longer side before decoding */
    private static final int MAX_SIDE = 1600;

    private ImageView ivleft;
    private TextView tvalbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scancode);
        AppManager.getAppManager().addActivity(this);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvalbum = (TextView) findViewById(R.id.tvalbum);
        ivleft.setOnClickListener(this);
        tvalbum.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvalbum:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a picture uri, does nothing and leaves the screen open.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = null;
            Bitmap bitmap = loadBitmap(data.getData());
            // A picture that cannot be read gives a null bitmap and ends in the same toast as a
            // picture without a code.
            if (bitmap != null) {
                text = decode(bitmap);
            }
            if (text == null) {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("ScanCode", text);
                Intent result = new Intent();
                result.putExtra("result", text);
                // The callers check for RESULT_SCAN, not RESULT_OK.
                setResult(RESULT_SCAN, result);
                finish();
            }
        }
    }

    /** The picture at uri, sampled down so its longer side is at most about MAX_SIDE. */
    private Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the width and height and allocates no pixels.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass has consumed the stream, so it is closed and the uri is opened again
            // for the real decode.
            in.close();
            int sample = 1;
            // Doubles the sample size until the longer side fits. A 4000x3000 picture gives 4000
            // at 1, 2000 at 2 and 1000 at 4, so it is decoded at 1000x750. If the size could not
            // be read, outWidth and outHeight are -1 and the sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the second stream, or the first one if opening or reading it threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The text of the code in the bitmap, or null when none is found. */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds the ARGB pixels row by row with stride width, the layout RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes the reader search longer; CHARACTER_SET makes it read byte-mode text as
        // UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // MultiFormatReader tries each format it supports; HybridBinarizer turns the luminance
            // into black and white using local thresholds.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}

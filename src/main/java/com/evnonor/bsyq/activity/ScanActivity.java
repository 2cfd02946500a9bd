/*
 * Shows a scan screen with no title bar using the fragment_scan layout, which is all onCreate
 * does. The other fields hold scanning state such as the decode formats, the capture handler and
 * the beep settings.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.listener.CancelEncode;
import com.evnonor.bsyq.qr.CaptureActivityHandler;
import com.evnonor.bsyq.qr.InactivityTimer;
import com.evnonor.bsyq.qr.ViewfinderView;

import java.util.Vector;

public class ScanActivity extends Activity {
    private Button cancelScanButton;
    /**
     * Beep loudness on a 0 to 1 scale.
     */
    private final static float BEEP_VOLUME = 0.10f;
    private CancelEncode encode;
    private int width;
    private int height;

    private MediaPlayer mediaPlayer;
    private InactivityTimer inactivityTimer;
    private boolean hasSurface;
    private ViewfinderView viewfinderView;
    private boolean playBeep;
    private boolean vibrate;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;
    private CaptureActivityHandler handler;

    /**
     * Stores the callback and the given width and height in fields; it reads none of them itself.
     */
    public void SetCancelEncode(CancelEncode ed, int w, int h) {
        encode = ed;
        width = w;
        height =h;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_scan);
    }
}

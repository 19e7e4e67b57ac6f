package com.drariro.android.air;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.drariro.android.air.NewUiClub.ClubListActivity;
import com.drariro.android.air.Zxing.camera.CameraManager;
import com.drariro.android.air.Zxing.view.ViewfinderCallback;
import com.drariro.android.air.Zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The QR scanner of the binding and club screens. Camera preview frames are decoded until a code
 * is found, which is handed back:
 * - a club code (URL-encoded JSON with "clubid") is broadcast as ClubListActivity.SCAN_ACTION
 *   with "content";
 * - a device code "did=X&passwd=Y[&type=PANEL]" returns did and passwd, with result code 20 for a
 *   band, or the code of the panel named by type (ahomepanel_bs 30, ghomepanel_weight 40,
 *   dhomepanel_ecg 50, ehomepanel_c 60, bhomepanel_spo2 70, chomepanel_bp 798);
 * - any other text returns as did with result code 20.
 */
public class DeviceBindScanActivity extends CaptureBase {

    private static final int MSG_DECODE = 1;
    private static final int MSG_AUTO_FOCUS = 2;
    private static final Map<String, Integer> RESULT_CODES = new HashMap<String, Integer>();

    static {
        RESULT_CODES.put("ahomepanel_bs", 30);
        RESULT_CODES.put("ghomepanel_weight", 40);
        RESULT_CODES.put("dhomepanel_ecg", 50);
        RESULT_CODES.put("ehomepanel_c", 60);
        RESULT_CODES.put("bhomepanel_spo2", 70);
        RESULT_CODES.put("chomepanel_bp", 798);
    }

    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DECODE:
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_AUTO_FOCUS:
                    CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind_scan);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        CameraManager.get().closeDriver();
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CameraManager.get().startPreview();
        CameraManager.get().requestAutoFocus(handler, MSG_AUTO_FOCUS);
        restartPreview();
    }

    void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            handleDecode(result, null);
        } else {
            restartPreview();
        }
    }

    @Override
    public void restartPreview() {
        viewfinderView.clearResult();
        CameraManager.get().requestPreviewFrame(handler, MSG_DECODE);
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        String text = result.getText();
        if (Uri.decode(text).contains("clubid")) {
            sendBroadcast(new Intent(ClubListActivity.SCAN_ACTION).putExtra("content", text));
            finish();
            return;
        }
        Intent data = new Intent();
        int code = 20;
        if (text.contains("did=")) {
            Uri uri = Uri.parse("scan:/?" + text.substring(text.indexOf("did=")));
            data.putExtra("did", uri.getQueryParameter("did"));
            data.putExtra("passwd", uri.getQueryParameter("passwd"));
            Integer typed = RESULT_CODES.get(uri.getQueryParameter("type"));
            if (typed != null) {
                code = typed;
            }
        } else {
            data.putExtra("did", text.trim());
        }
        setResult(code, data);
        finish();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}

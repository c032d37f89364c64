/*
 * Scans a QR code from the camera preview and hands its text to BindDevice. The camera is opened
 * in onResume and released in onPause, while the surface callbacks track whether the preview
 * surface exists. startPreview runs from whichever of onResume and surfaceCreated finds both the
 * camera and the surface ready. Frames arrive through a one-shot callback, so each frame that
 * cannot be decoded re-arms it, and a decoded frame ends the activity.
 */
package com.belvovik.insure.baobei.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.login.BindDevice;
import com.belvovik.insure.baobei.ui.login.Login;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描设备二维码：相机预览的每一帧（NV21）交给 zxing 解码，识别到后打开 BindDevice，
 * 把扫到的文字放在 "device_id" 里。未识别时等下一帧（一次性回调，每帧重新设置）。
 */
public class CaptureActivity extends AppCompatActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int PERMISSION_CAMERA = 1;

    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.capture);

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.title_scan_qr);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
        // 没有相机权限时先申请，授权后 onResume 打开相机
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a repeated onResume from opening the camera twice; without the
        // permission, nothing opens here.
        if (camera == null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Camera.open() opens the first back-facing camera and throws a RuntimeException
                // if none is available or it is busy; the screen then stays without a preview
                // until the next onResume.
                camera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            // Read once here; onPreviewFrame relies on it for the width and height of every frame.
            previewSize = camera.getParameters().getPreviewSize();
            // Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame keep
            // the sensor's orientation.
            camera.setDisplayOrientation(90);
            // Armed before the preview starts, so the first frame is delivered.
            camera.setOneShotPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stop and release, and the field is set to null so the
            // next onResume opens the camera again.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The first width×height bytes of an NV21 frame are the luminance plane, which is all the
        // reader needs; the whole frame is used, with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            // When no code is found or it cannot be read, decode throws a ReaderException, which
            // skips straight to re-arming the callback.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent(this, BindDevice.class);
            intent.putExtra("device_id", result.getText());
            ActivitySwitch.startActivity(this, intent);
            // No callback is armed on this path, so no further frames arrive before the activity
            // finishes.
            finish();
        } catch (ReaderException e) {
            // 本帧未识别，等下一帧
            camera.setOneShotPreviewCallback(this);
        } finally {
            // Runs on both paths, so nothing from this attempt carries over to the next frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Covers the case where onResume opened the camera before the surface existed.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the preview itself is stopped in onPause.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        // 只有返回键注册了点击
        ActivitySwitch.backActivity(this, Login.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first; the switch then goes to Login, the
        // same target as the on-screen back button.
        ActivitySwitch.backActivity(this, Login.class);
    }
}

/*
 * Drives a camera preview onto a SurfaceView and tries to decode each preview frame with zxing
 * until one succeeds. The camera opens only when no camera is already open, the surface exists
 * and, on Android 6 and later, camera permission is granted; onResume, surfaceCreated and the
 * permission result each retry that check. onPause stops and releases the camera, so every resume
 * opens a fresh one. After a successful decode the frame callback is removed, so scanning stops
 * until the camera is reopened.
 */
package com.bravavan.threetree.home;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：相机预览帧用zxing解码，结果显示在viewfinder_view并提示
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera waits for it because
     * setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface;
    private TextView tvResult;
    /**
     * One reader serves all frames and is reset after every attempt in onPreviewFrame.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_capture);
        setTitles("扫一扫");
        tvResult = (TextView) findViewById(R.id.viewfinder_view);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        // When permission is missing it is requested here; once granted,
        // onRequestPermissionsResult calls openCamera again.
        if (shouldAskPermissions() && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            askPermissions();
        }
    }

    protected boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.CAMERA",
        };
        // onRequestPermissionsResult does not check this code; it acts on the first grant entry of
        // any result.
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as Android delivers when the request is interrupted, is
        // treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            showToast("请允许使用相机");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // The callback is cleared before stopping so that no frame reaches a released camera, and
        // camera is set to null so that openCamera reopens it on the next resume.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void openCamera() {
        if (camera != null || !hasSurface || (shouldAskPermissions()
                && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法打开相机");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // The luminance source takes the whole frame, offset 0,0 at full preview width and
            // height, not mirrored, and reads the leading luminance plane of the preview bytes.
            Camera.Size size = camera.getParameters().getPreviewSize();
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Removing the callback stops decoding later frames, so one code is reported once.
            camera.setPreviewCallback(null);
            tvResult.setText(result.getText());
            showToast(result.getText());
        } catch (Exception e) {
            // 本帧未识别到二维码
        } finally {
            // Clears decoder state between frames whether decoding succeeded or threw.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is released in onPause.
        hasSurface = false;
    }
}

package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for BGAQRCode-Android's scanner view: a device with no camera here; whoever drives it
 * feeds decoded frames and brightness readings through onFrame and onAmbientBrightness.
 */
public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private BarcodeType barcodeType;
    private boolean cameraOn;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void setType(BarcodeType barcodeType, Map<?, ?> hintMap) {
        this.barcodeType = barcodeType;
    }

    /** Opens the camera; without the CAMERA permission it fails as a device would. */
    public void startCamera() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        cameraOn = true;
    }

    public void stopCamera() {
        stopSpot();
        flashlightOn = false;
        cameraOn = false;
        scanBoxView.setVisibility(GONE);
    }

    /** Spotting reads the camera's frames, so it opens the camera when it is closed. */
    public void startSpot() {
        if (!cameraOn) startCamera();
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        // Only a flag is kept and no light turns on, unlike BGAQRCode-Android, which switches the
        // camera's torch on.
        flashlightOn = cameraOn;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** A camera frame whose code decoded to decodedText; it reaches the delegate only while spotting. */
    public void onFrame(String decodedText) {
        if (cameraOn && spotting && delegate != null) delegate.onScanQRCodeSuccess(decodedText);
    }

    /** A brightness reading of the preview; it reaches the delegate while the camera is on. */
    public void onAmbientBrightness(boolean isDark) {
        if (cameraOn && delegate != null) delegate.onCameraAmbientBrightnessChanged(isDark);
    }
}

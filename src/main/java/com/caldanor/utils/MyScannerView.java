package com.caldanor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The camera scanner of the scan page. A frame that holds a code reaches the result handler as
 * ZXingScannerView hands it on; a frame in which no code is found reaches it as
 * handleResult(null), from the preview thread, and the next frame is asked for.
 */
public class MyScannerView extends ZXingScannerView {

    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public MyScannerView(Context context) {
        super(context);
    }

    /**
     * Opens the camera only if it is not open yet: the scan page starts it on resume, on a grant
     * and again from the grant's annotated method, and a second open of a held camera fails.
     */
    @Override
    public void startCamera() {
        if (!cameraStarted) {
            cameraStarted = true;
            super.startCamera();
        }
    }

    @Override
    public void stopCamera() {
        cameraStarted = false;
        super.stopCamera();
    }

    @Override
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.setResultHandler(resultHandler);
    }

    @Override
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.resumeCameraPreview(resultHandler);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        ResultHandler handler = resultHandler;
        if (handler != null && !holdsCode(data, camera)) {
            handler.handleResult(null);
            camera.setOneShotPreviewCallback(this);
            return;
        }
        super.onPreviewFrame(data, camera);
    }

    /**
     * Looks for a code in the framed part of the frame, turned as the scanner turns it, in dark on
     * light and in light on dark.
     */
    private boolean holdsCode(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            if (getRotationCount() % 2 == 1) {
                width = size.height;
                height = size.width;
            }
            data = getRotatedData(data, camera);
        }
        PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);
        if (source == null) {
            return false;
        }
        try {
            reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return true;
        } catch (NotFoundException e) {
            try {
                reader.decode(new BinaryBitmap(new HybridBinarizer(source.invert())));
                return true;
            } catch (NotFoundException inverted) {
                return false;
            }
        } finally {
            reader.reset();
        }
    }
}

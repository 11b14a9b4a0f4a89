/*
 * Stand-in for the com.dtr.zxing scanner library (see com.dtr.zxing.camera.CameraManager): starts
 * the preview, decodes each preview frame with zxing core and hands a result to the fragment.
 */
package com.dtr.zxing.utils;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.CaptureFragment;
import com.dtr.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    private final CaptureFragment fragment;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureActivityHandler(CaptureFragment fragment, CameraManager cameraManager) {
        this.fragment = fragment;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview && running) {
            cameraManager.requestPreviewFrame(this);
        }
    }

    /**
     * A frame in the camera's NV21 format: its first width x height bytes are the luminance.
     * A frame without a code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!running) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            fragment.handleDecode(result);
        } else {
            cameraManager.requestPreviewFrame(this);
        }
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        removeMessages(R.id.restart_preview);
    }
}

/*
 * Stand-in for the com.dtr.zxing scanner library's beep (see com.dtr.zxing.camera.CameraManager):
 * the device's speaker and vibrator are not rebuilt, a decode is only logged.
 */
package com.dtr.zxing.utils;

import android.app.Activity;
import android.util.Log;

public class BeepManager {

    public BeepManager(Activity activity) {
    }

    public void playBeepSoundAndVibrate() {
        Log.i("BeepManager", "beep");
    }

    public void close() {
    }
}

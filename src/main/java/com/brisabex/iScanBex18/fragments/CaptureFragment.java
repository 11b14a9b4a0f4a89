/*
 * Runs the camera barcode scanner inside a tab and turns a scanned visitor QR code into a saved
 * visitor row plus a queued upload request. The camera starts when a preview surface exists while
 * the fragment is resumed: onResume either opens it at once or waits for surfaceCreated, and
 * onPause stops the decode handler before closing the camera driver. Each decode arrives in
 * handleDecode, which decrypts QR text and passes it to gotoMain. gotoMain splits the text into
 * seven fields, asks before saving a visitor again, stores the row, queues the request and opens
 * the follow-up screen. Dialog buttons restart scanning through restartPreview after a short
 * delay.
 */
package com.brisabex.iScanBex18.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.FollowUpActivity;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.utilities.Const;
import com.brisabex.iScanBex18.utilities.Security;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.dtr.zxing.camera.CameraManager;
import com.dtr.zxing.utils.BeepManager;
import com.dtr.zxing.utils.CaptureActivityHandler;
import com.dtr.zxing.utils.InactivityTimer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;

public class CaptureFragment extends BaseFragment implements SurfaceHolder.Callback {
    private static final String TAG = CaptureFragment.class.getSimpleName();

    /**
     * Null whenever the camera is not running. It is cleared in onResume and onPause and created
     * only by a successful initCamera, so restartPreview does nothing while it is null.
     */
    private CaptureActivityHandler handler;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume reads it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean isHasSurface = false;
    /**
     * Returns null before initCamera has succeeded and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private CameraManager cameraManager;

    private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private Visitor scanVisitor;

    /**
     * Delay before scanning resumes after a non-QR code or after a dialog is dismissed.
     */
    private static final long BULK_MODE_SCAN_DELAY_MS = 200L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.camera_view_controller,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initViews needs getView(), which onCreateView has filled by this
        // point. It also comes before onResume, which uses the timer created in initViews.
        initViews();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    private void initViews(){

        View view = getView();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        scanPreview = (SurfaceView ) view.findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) view.findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) view.findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) view.findViewById(R.id.capture_scan_line);

        final RelativeLayout camera = (RelativeLayout) view.findViewById(R.id.camera);
        final RelativeLayout foreground = (RelativeLayout) view.findViewById(R.id.rl_btn);
        ImageView scanBtn = (ImageView) view.findViewById(R.id.iv_scan_btn);
        // The camera and crop frame start hidden behind the scan button, and the first tap on the
        // button reveals them.
        camera.setVisibility(View.GONE);
        scanCropView.setVisibility(View.GONE);
        foreground.setVisibility(View.VISIBLE);

        scanBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                camera.setVisibility(View.VISIBLE);
                scanCropView.setVisibility(View.VISIBLE);
                foreground.setVisibility(View.GONE);
                ((TabBarActivity) getActivity()).setBannerVisible(View.GONE);
            }
        });

        // Created once per view. onResume, onPause and onDestroy all use these objects, so they
        // must exist before the first onResume.
        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity());

        // Moves the scan line from the top of its parent down to 90% of the parent's height over
        // 2000 ms. A repeat count of -1 repeats it without end, and RESTART makes each pass jump
        // back to the top.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(2000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(mAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh manager on every resume, because onPause closes the driver of the previous one.
        cameraManager = new CameraManager(getActivity().getApplication());

        // Cleared so that initCamera builds a new decode handler for the new camera manager.
        handler = null;

        if (isHasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(scanPreview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            scanPreview.getHolder().addCallback(this);
        }

        inactivityTimer.onResume();
    }

    @Override
    public void onPause() {
        // The decode handler is stopped before closeDriver, so decoding ends before the camera it
        // reads from is released.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // If the surface never appeared, the callback is removed. When the surface does exist, the
        // callback stays registered so that surfaceDestroyed can still clear isHasSurface.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shows the banner again after the scan button hid it.
        TabBarActivity.getInstance().setBannerVisible(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Pairs with the timer created in initViews.
        inactivityTimer.shutdown();
        super.onDestroy();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here. If no surface had been recorded yet, initCamera then
        // throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG,
                    "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Ignores repeated surfaceCreated calls so that the camera is opened only once per
        // surface.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    /**
     * A valid barcode has been found, so give an indication of success and
     * handle a QR code result.
     *
     * @param result
     *            The decoded barcode.
     */
    public void handleDecode(Result result) {
        // Resets the inactivity timer and signals the scan before any checks are made, so non-QR
        // codes beep too.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String resultString = result.getText();
        // A null or empty text is replaced by a fixed placeholder before decryption.
        if (resultString == null || resultString.isEmpty()) {
            resultString = "empty result";
        }
        // Only QR codes are processed. Other formats only beep, and scanning goes on.
        if(result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)){
            //QR
            Log.i(TAG,"QR message"+resultString);

            // The decrypted text must start with a one-character record type followed by the field
            // data; gotoMain relies on this layout.
            String decodedData = Security.decrypt(resultString, 11);
            Log.i(TAG,"Decoded message: "+ decodedData);
            // On this path scanning is not restarted here. It restarts from the buttons of the
            // invalid or duplicate dialogs, while a successful save opens the follow-up screen
            // instead.
            gotoMain(decodedData);
        } else {
            restartPreview();
        }

    }


    private void gotoMain(String decodedData){
        // decodedData must have at least one character. The first character selects the record
        // type, and only "v" is accepted below.
        String type = decodedData.substring(0, 1);
        String userDataString = decodedData.substring(1);

        Log.e(TAG,"decodedData "+userDataString);
        //Type v vistor
        if(type.equals("v")){
            //Visitor
            String[] userData = userDataString.split("\\^", -1);

            // Field order is Name, Email, Company, Country, Jobtitle, RegisterID, phone. Any other
            // count is treated as an invalid code.
            if (userData.length != 7){
                showInvalidQRCodeMessage();
            }else{
                Long timeLong = System.currentTimeMillis();
                // id is the whole decoded text, including its leading type character, and the
                // timestamp here is the first clock reading.
                scanVisitor = new Visitor(userData[0], userData[1], userData[2], userData[3], userData[4],userData[5], userData[6], decodedData, timeLong.toString());
                Log.i(TAG, "gotoMain: "+scanVisitor);
                JSONObject visitor = new JSONObject();
                visitor.put("Name", userData[0]);
                visitor.put("Email", userData[1]);
                visitor.put("Company", userData[2]);
                visitor.put("Country", userData[3]);
                visitor.put("Jobtitle", userData[4]);
                visitor.put("RegisterID", userData[5]);
                visitor.put("phone", userData[6]);
                // The clock is read again. This second value is the one saved in the row, queued
                // for upload and passed to the follow-up screen, so it can differ slightly from
                // scanVisitor's timestamp.
                timeLong = System.currentTimeMillis();
                visitor.put("timestamp", timeLong);
                visitor.put("id", decodedData);

                // A visitor counts as already present when the name and email match. The dialog
                // lets the user cancel or save another row anyway.
                if (DbService.isVisitorExist(getActivity(), userData[0],userData[1] )){
                    //exist
                    showExistQRCodeMessage(visitor, decodedData, userData, timeLong);
                }else{
                    // Keys match the Visitor field names. Send is stored as the string "false".
                    ContentValues visitorContentValues = new ContentValues();
                    visitorContentValues.put("id",decodedData);
                    visitorContentValues.put("Name", userData[0]);
                    visitorContentValues.put("Email", userData[1]);
                    visitorContentValues.put("Company", userData[2]);
                    visitorContentValues.put("Country", userData[3]);
                    visitorContentValues.put("Jobtitle", userData[4]);
                    visitorContentValues.put("RegisterID", userData[5]);
                    visitorContentValues.put("phone", userData[6]);
                    visitorContentValues.put("timestamp", String.valueOf(timeLong));
                    visitorContentValues.put("Send", "false");

                    DbService.insertUser(getActivity(), visitorContentValues);
                    // The row is inserted before the follow-up screen opens, so that screen can
                    // find the visitor by name and timestamp.
                    addQRCode(decodedData, userData, timeLong);
                }

            }

        }else{
            showInvalidQRCodeMessage();
        }
   }

    /**
     * Queues a request for upload through TempDataHandler, switches the tab bar to the history tab
     * and opens the follow-up screen for this visitor.
     */
    private void addQRCode(final String decodedData, final String[] userData, final Long timeLong) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeLong);
        Date date = cal.getTime();
        // Formats with a 12-hour clock, an AM/PM marker and the default locale and time zone. For
        // example, 14:05:09 on 3 March becomes "...-03 02:05:09 PM".
        String timestamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(date);

        JSONObject requestLater = new JSONObject();
        requestLater.put("QR", decodedData);
        requestLater.put("datetime", timestamp);
        requestLater.put("userType", "exhibitor");
        // UserQR carries this device's id from TempDataHandler.
        requestLater.put("UserQR", TempDataHandler.getInstance().getDeviceId());
        // The URL value names the call the queued request is meant for.
        requestLater.put("URL", "saveQRData");
        TempDataHandler.getInstance().addUnpost(requestLater);

        TabBarActivity.getInstance().selectTab("Scanned History");
        Intent intent = new Intent(getActivity(), FollowUpActivity.class);
        // These extra keys are the ones FollowUpFragment.onCreate reads: Name, Email, visitorId
        // and timestamp. The timestamp is sent as epoch milliseconds in text form.
        intent.putExtra("Name", userData[0]);
        intent.putExtra("Email", userData[1]);
        intent.putExtra("visitorId", decodedData);
        intent.putExtra("timestamp",String.valueOf(timeLong));

        // The same request code FollowUpFragment uses for the detail screen.
        startActivityForResult(intent, Const.BACKFROMDETAIL_CODE);

    }

    /**
     * The OK button is the only way out of this dialog that restarts scanning.
     */
    private void showInvalidQRCodeMessage() {
        AlertDialog.Builder invalidDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Invalid QR Code")
                .setMessage("Invalid QR Code!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        restartPreview();
                    }
                });
        invalidDialog.show();
    }

    /**
     * Cancel restarts scanning. Continue does the same insert and follow-up steps as the
     * new-visitor path in gotoMain, which adds a second row with the same name and email.
     */
    private void showExistQRCodeMessage(final JSONObject visitor, final String decodedData, final String[] userData, final Long timeLong) {
        AlertDialog.Builder existDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_exist_QR_title)
                .setMessage(R.string.dialog_exist_QR_msg)
                .setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        restartPreview();
                    }
                }).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues visitorContentValues = new ContentValues();
                        visitorContentValues.put("id", decodedData);
                        visitorContentValues.put("Name", userData[0]);
                        visitorContentValues.put("Email", userData[1]);
                        visitorContentValues.put("Company", userData[2]);
                        visitorContentValues.put("Country", userData[3]);
                        visitorContentValues.put("Jobtitle", userData[4]);
                        visitorContentValues.put("RegisterID", userData[5]);
                        visitorContentValues.put("phone", userData[6]);
                        visitorContentValues.put("timestamp",String.valueOf(timeLong));
                        visitorContentValues.put("Send","false");
                        DbService.insertUser(getActivity(), visitorContentValues);
                        addQRCode(decodedData, userData, timeLong);
                    }
                });
        existDialog.show();
    }




    /**
     * Posts the handler's restart_preview message after BULK_MODE_SCAN_DELAY_MS (200 ms). While
     * paused the handler is null, so nothing happens.
     */
    protected void restartPreview() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, BULK_MODE_SCAN_DELAY_MS);
        }

    }


    private void initCamera(SurfaceHolder surfaceHolder) {
        // A null holder is a hard error here, unlike in surfaceCreated, where it is only logged.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when the camera is already open, so a late second surface callback does
        // not open it twice.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);

            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager);
            }

        } catch (IOException ioe) {
            // Failures are only logged, which leaves handler null. Later restartPreview calls then
            // do nothing until the next resume.
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }

    }

    /**
     * Same as restartPreview, but with a delay chosen by the caller.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

}

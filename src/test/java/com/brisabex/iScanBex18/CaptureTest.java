/*
 * Drives badge scanning end to end under Robolectric. Setup opens the scan tab and captures the
 * Camera the scanner opened. Each test then draws a code into a synthetic preview frame, hands it
 * to the scanner's pending preview callback and idles the main looper so the decoded result is
 * handled. The tests then check stored visitors, the queued upload, the dialogs shown and the
 * activity started. Every QR payload goes through Security.encrypt with key 11 before it is
 * encoded.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TabHost;

import com.brisabex.iScanBex18.activities.FollowUpActivity;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.fragments.CaptureFragment;
import com.brisabex.iScanBex18.utilities.Security;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** J5: scanning a visitor's badge through the camera. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Decrypted badge payload: a leading type letter, then seven caret-separated fields. The first
     * test expects them back as name, email, company, country, job title, register id and phone.
     */
    private static final String ANN = "vAnn Lee^ann@example.com^ACME^Singapore^Buyer^R-1001^+6512345678";

    private Context app;
    private TabBarActivity activity;
    private Camera camera;

    @Before
    public void openScanTab() throws Exception {
        app = TestSupport.activatedInstall();
        activity = TabBarTest.openTabBar(false);
        CaptureFragment capture = (CaptureFragment) TabBarTest.shown(activity);
        View view = capture.getView();
        view.findViewById(R.id.iv_scan_btn).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.camera).getVisibility());

        // Calling surfaceCreated on each registered callback plays the part of the surface
        // appearing, which is what makes the scanner open its camera.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) view.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The opened Camera sits in the manager's private camera field; show() needs it for the
        // preview size and the shadow's callback.
        Field field = capture.getCameraManager().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(capture.getCameraManager());
        assertNotNull(camera);
    }

    /** Shows the camera a QR code holding the text. */
    private void showQr(String text) throws Exception {
        // A square code whose side is the preview height fits inside the frame's rows.
        int side = camera.getParameters().getPreviewSize().height;
        show(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side));
    }

    /**
     * Hands the code to the frame the scanner asked for, as a preview frame in NV21. As on a device,
     * a one-shot callback is used up by the frame it gets.
     */
    private void show(BitMatrix code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is width*height luminance bytes plus half as many chroma bytes, so a 640x480
        // preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 gives a white frame; each set module then darkens one luminance byte at
        // y*width + x.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[y * size.width + x] = 0;
                }
            }
        }
        Field field = ShadowCamera.class.getDeclaredField("previewCallback");
        field.setAccessible(true);
        Camera.PreviewCallback callback = (Camera.PreviewCallback) field.get(shadowOf(camera));
        assertNotNull("the scanner asks for a frame", callback);
        // The callback is cleared before delivery, so the next show() finds one only if the
        // scanner asked for another frame after handling this one. This is how the tests see that
        // scanning resumed.
        field.set(shadowOf(camera), null);
        callback.onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Skips started intents that have no component until it reaches the FollowUpActivity launch,
     * then checks its extras and that the history tab is now current.
     */
    private void assertFollowUpOpenedFor(Visitor visitor) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FollowUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(visitor.Name, next.getStringExtra("Name"));
        assertEquals(visitor.Email, next.getStringExtra("Email"));
        assertEquals(visitor.id, next.getStringExtra("visitorId"));
        assertEquals(visitor.timestamp, next.getStringExtra("timestamp"));
        assertEquals("Scanned History", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void badgeQrStoresTheVisitorAndOpensFollowUp() throws Exception {
        showQr(Security.encrypt(ANN, 11));

        List<Visitor> visitors = DbService.getUserListRepeat(app);
        assertEquals(1, visitors.size());
        Visitor ann = visitors.get(0);
        // The type letter is dropped from the name, Send starts as false, and the id keeps the
        // whole payload.
        assertEquals(Arrays.asList("Ann Lee", "ann@example.com", "ACME", "Singapore", "Buyer", "R-1001", "+6512345678", "false", ANN),
                Arrays.asList(ann.Name, ann.Email, ann.Company, ann.Country, ann.Jobtitle, ann.RegisterID, ann.phone, ann.Send, ann.id));
        // Nothing is sent yet: the first queued request carries the payload and this device's id.
        JSONObject queued = (JSONObject) TempDataHandler.getInstance().getUnpostList().get(0);
        assertEquals("saveQRData", queued.get("URL"));
        assertEquals(ANN, queued.get("QR"));
        assertEquals(TestSupport.DEVICE_ID, queued.get("UserQR"));
        assertFollowUpOpenedFor(ann);
    }

    @Test
    public void otherTypeOrFieldCountIsInvalidAndScanningResumes() throws Exception {
        showQr(Security.encrypt("xAnn^a^b^c^d^e^f", 11));
        assertEquals("Invalid QR Code", TestSupport.latestDialogTitle());
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed, 200 ms of looper time lets scanning restart before the
        // next frame is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Six fields with the right letter are rejected as well; a new dialog instance shows that
        // this frame was really decoded.
        showQr(Security.encrypt("vAnn^a^b^c^d^e", 11));
        assertNotSame(invalid, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Invalid QR Code", TestSupport.latestDialogTitle());
        assertEquals(0, DbService.getUserListRepeat(app).size());
    }

    @Test
    public void productBarcodeIsPassedOverAndAVisitorWithoutPhoneIsStored() throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A product barcode is not a badge; the pause lets the scanner request the frame that the
        // QR below needs.
        show(new Code128Writer().encode("4006381333931", BarcodeFormat.CODE_128, size.width, size.height));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The trailing caret leaves an empty seventh field, which is stored as an empty phone
        // rather than rejected.
        showQr(Security.encrypt("vAnn Lee^ann@example.com^ACME^Singapore^Buyer^R-1001^", 11));
        assertEquals("", DbService.getUserListRepeat(app).get(0).phone);
    }

    @Test
    public void visitorScannedBeforeAsksFirst() throws Exception {
        TestSupport.storeScan(app, "Ann Lee", "ann@example.com", 1700000000000L, "true");

        showQr(Security.encrypt(ANN, 11));
        AlertDialog exist = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_exist_QR_title), TestSupport.latestDialogTitle());
        // The neutral button keeps the table at one row; the positive one below stores a second
        // scan.
        exist.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("1", DbService.getDateSendCount(app, "brisabexVisitorList", ""));

        showQr(Security.encrypt(ANN, 11));
        assertNotSame(exist, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", DbService.getDateSendCount(app, "brisabexVisitorList", ""));
        assertFollowUpOpenedFor(DbService.getUserListRepeat(app).get(0));
    }

    @Test
    public void payloadShiftRoundTripsAcrossTheWrap() {
        // The text holds characters near both ends of the printable range, so the shift by 11 must
        // wrap. The five shifted characters are pinned, and decrypting with the same key must
        // restore the text.
        String text = "v~}|{ zZ^09@";
        String shifted = Security.encrypt(text, 11);
        assertEquals("*)('+", shifted.substring(1, 6));
        assertEquals(text, Security.decrypt(shifted, 11));
    }
}

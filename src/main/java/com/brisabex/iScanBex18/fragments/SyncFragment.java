/*
 * Uploads locally stored visitor records to the server and shows how many are stored and how many
 * have been sent. onCreateView wires the sync button and fills the counters through updateLabels,
 * which also sets the static visitorTotal that decides whether a click shows a notice or a
 * confirmation. After confirmation and a connectivity check, syncPostToServer loads pending
 * records from DbService and posts each one through IFFSService.syncDevice on a worker thread. It
 * marks a record sent when the reply contains the device ID, then posts SYNC_SUCCESS to
 * SyncHandler, which refreshes the counters on the main thread.
 */
package com.brisabex.iScanBex18.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.utilities.IFFSService;
import com.brisabex.iScanBex18.utilities.NetworkHelper;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncFragment extends BaseFragment {
    private final static String TAG = "SyncFragment";

    /**
     * Codes for SyncHandler; SYNC_ERROR is also posted before any upload when no network is
     * available.
     */
    private final static int SYNC_SUCCESS = 8521;
    private final static int SYNC_ERROR = 9527;

    /**
     * Static, so it outlives single fragment instances; only updateLabels sets it, from the stored
     * total. It keeps its previous value when the count query returns null or empty, and it
     * chooses between the two dialogs.
     */
    private static int visitorTotal = 0;

    /**
     * Pending records; filled on the main thread at the start of a sync and reloaded by the worker
     * after the loop.
     */
    private List<Visitor> sendUser;
    private String deviceId;
    private ProgressDialog progressDialog;

    private Handler syncHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sync_fragment, container, false);
        deviceId = TempDataHandler.getInstance().getDeviceId();
        // The handler holds the root view weakly rather than the fragment, since it only needs the
        // view to redraw the counters.
        syncHandler = new SyncHandler(root);
        Button syncBtn = (Button) root.findViewById(R.id.syncBtn);
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero means no visitors are stored, so only an informational dialog appears and
                // no network check or upload happens.
                if (visitorTotal == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_sync_ok_title)
                            .setMessage(R.string.dialog_sync_ok_msg)
                            .setPositiveButton(R.string.btn_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_sync_confirm_title)
                            .setMessage(R.string.dialog_sync_confirm_msg)
                            .setNegativeButton(R.string.btn_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .setPositiveButton(R.string.btn_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                            // The upload is attempted if either check passes; with
                                            // both failing, the error toast is raised through the
                                            // handler.
                                            if (!NetworkHelper.isNetworkAvailable(getActivity()) && !NetworkHelper.isWiFiActive(getActivity())) {
                                                syncHandler.sendEmptyMessage(SYNC_ERROR);
                                            } else {
                                                progressDialog = ProgressDialog.show(
                                                        getActivity(), "",
                                                        "Synchronizing data...", true);
                                                // Cancelling only hides the dialog and shows a
                                                // toast; the worker thread keeps running and still
                                                // posts its result.
                                                progressDialog.setCancelable(true);
                                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        Toast.makeText(getActivity(), "Synchronization will be done in background.", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                progressDialog.show();
                                                syncPostToServer();
                                            }
                                        }
                                    }).show();
                }
            }
        });
        updateLabels(root);
        return root;
    }

    private void syncPostToServer() {
        // Loaded on the main thread before the worker starts, while getActivity() is still
        // attached.
        sendUser = DbService.SendUserListRepeat(getActivity());
        // The worker thread may outlive the screen, when getActivity() returns null.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                // Created inside run, so the formatter is not shared across threads; it gives text
                // in the pattern yyyy-MM-dd HH:mm:ss in the default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A null list skips the upload loop, the success message and the dialog dismissal.
                if (sendUser != null) {
                    for (int i = 0, iSize = sendUser.size(); i < iSize; i++) {
                        // The stored timestamp is a string of epoch milliseconds; it is parsed to
                        // format the Date field, and the unparsed string is the key used to mark
                        // the record sent.
                        long sTimestamp = Long.valueOf(sendUser.get(i).timestamp);
                        List<NameValuePair> param = new ArrayList<NameValuePair>();
                        // The QR code joins the visitor id and the device ID with '^', so id 42 on
                        // device D1 gives "42^D1".
                        param.add(new BasicNameValuePair("QRCode", sendUser.get(i).id + "^" + deviceId));
                        param.add(new BasicNameValuePair("Product", sendUser.get(i).products));
                        param.add(new BasicNameValuePair("Action", sendUser.get(i).actions));
                        // The remark is wrapped between the "$${" and "}$$" markers before
                        // sending.
                        param.add(new BasicNameValuePair("Remark", "$${" + sendUser.get(i).remark + "}$$"));
                        param.add(new BasicNameValuePair("Date", formatter.format(new Date(sTimestamp))));
                        param.add(new BasicNameValuePair("LoginID", deviceId));
                        response = IFFSService.syncDevice(param);
                        Log.i(TAG, "response: " + response);
                        // Success for each record is judged only by the device ID appearing in the
                        // reply text; otherwise the record is left unmarked.
                        if (response != null && response.contains(deviceId)) {
                            DbService.updateSendBrisabexProductList(context, sendUser.get(i).timestamp);
                        }
                    }
                    // Reloads the pending list through the application context, which stays usable
                    // after the fragment detaches.
                    sendUser = DbService.SendUserListRepeat(context);
                    syncHandler.sendEmptyMessage(SYNC_SUCCESS);
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Static so SyncHandler can call it with only a view. Both counts come from DbService as
     * strings and are shown as returned; the call with "true" gives the sent count shown beside
     * the total.
     */
    private static void updateLabels(View view) {
        String visitTotalCount = DbService.getDateSendCount(view.getContext(), "brisabexVisitorList", "");
        // The integer parse runs only on a non-null, non-empty count string.
        if (visitTotalCount != null && !"".equals(visitTotalCount)) {
            visitorTotal = Integer.valueOf(visitTotalCount);
        }
        String visitTotalSentCount = DbService.getDateSendCount(view.getContext(), "brisabexVisitorList", "true");

        TextView visitorTotalText = (TextView) view.findViewById(R.id.visitorTotal);
        visitorTotalText.setText(visitTotalCount);
        TextView visitorSynced = (TextView) view.findViewById(R.id.visitorSynced);
        visitorSynced.setText(visitTotalSentCount);
    }

    private static class SyncHandler extends Handler {

        /**
         * Held weakly so a late message does not keep the view alive; a cleared reference skips
         * the label refresh on success.
         */
        WeakReference<View> rootViewWeakRef;

        SyncHandler(View root) {
            rootViewWeakRef = new WeakReference<View>(root);
        }

        @Override
        public void handleMessage(Message msg) {
            if (rootViewWeakRef != null) {
                View rootView = rootViewWeakRef.get();
                switch (msg.what) {

                    case SYNC_SUCCESS:
                        if (rootView != null) {
                            updateLabels(rootView);
                        }
                        Log.i(TAG, "sync success");
                        break;

                    case SYNC_ERROR:
                        Toast.makeText(rootView.getContext(), R.string.error_no_connection,
                                Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            }
        }
    }

}

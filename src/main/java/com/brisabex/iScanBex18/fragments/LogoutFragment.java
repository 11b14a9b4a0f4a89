/*
 * Resets the device profile. A button click checks connectivity, then resetClicked compares the
 * typed user ID and password with fixed values; if they match, it calls IFFSService.resetDevice on
 * a worker thread. The worker parses the JSON reply and posts one of three message codes to
 * DialogHandler. On the main thread the handler closes the progress dialog and then either wipes
 * local data through deleteCache and finishes the host activity, or re-enables the button and
 * shows an error toast. progressDialog and resetButton are shared by the click path and the
 * handler, and mHandler is only created in onActivityCreated.
 */
package com.brisabex.iScanBex18.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.utilities.IFFSService;
import com.brisabex.iScanBex18.utilities.NetworkHelper;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;

public class LogoutFragment extends BaseFragment {

    /**
     * Message codes posted to mHandler; DialogHandler switches on them, so they only need to
     * differ from each other.
     */
    private final static int LOG_OUT_SUCCESS = 8521;
    private final static int LOG_OUT_ERROR = 9527;
    private final static int LOG_OUT_NO_CONNECTION = 9528;

    private final static String TAG = "LogoutFragment";

    private ProgressDialog progressDialog;
    private EditText userIdField;
    private EditText passwordField;
    private Button resetButton;
    /**
     * Parsed reply from resetDevice, a list of JSON objects held as insertion-ordered maps; only
     * the first element's "status" is read.
     */
    private List<LinkedHashMap<String, Object>> map;

    /**
     * Created in onActivityCreated; posting through it moves results from the worker thread back
     * onto the main thread, where views may be touched.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.logout_fragment, container, false);
        userIdField = (EditText) root.findViewById(R.id.Logout_useridField);
        passwordField = (EditText) root.findViewById(R.id.Logout_passwordField);
        resetButton = (Button) root.findViewById(R.id.Logout_resetBtn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until a handler branch or a failed credential check re-enables
                // it, so repeated taps cannot start parallel resets.
                resetButton.setClickable(false);
                progressDialog = ProgressDialog.show(getActivity(), "", "Exit...", true);
                progressDialog.show();
                // Either check passing is enough to attempt the reset; with neither, the
                // no-connection code goes through the handler so the dialog and button are
                // restored the same way as on other failures.
                if (NetworkHelper.isNetworkAvailable(getActivity())
                        || NetworkHelper.isWiFiActive(getActivity())) {
                    resetClicked();
                } else {
                    mHandler.sendEmptyMessage(LOG_OUT_NO_CONNECTION);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new DialogHandler(this);
    }

    /**
     * Runs on the main thread: the credential check is synchronous, and only the network call and
     * parsing go to a background thread.
     */
    public void resetClicked() {
        //check if valid user ID and password
        if (!userIdField.getText().toString().equals("admin")
                || !passwordField.getText().toString().equals("ADMIN_PASSWORD_PLACEHOLDER")) {
            // A rejected login never reaches the handler, so the dialog, the button and the toast
            // are handled here directly.
            if (progressDialog.isShowing())
                progressDialog.cancel();
            resetButton.setClickable(true);
            Toast.makeText(getActivity(), "Invalid user ID/password.", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultJson = IFFSService.resetDevice();
                Log.i(TAG, "resultJson:" + resultJson);
                if (resultJson != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        CollectionType collectionType = mapper.getTypeFactory()
                                .constructCollectionType(List.class,
                                        LinkedHashMap.class);
                        // Parses a top-level JSON array; a reply such as [{"status":"1"}] yields
                        // one map whose "status" value is the string "1".
                        map = mapper.readValue(resultJson, collectionType);
                        Object status = map.get(0).get("status");
                        // The comparison is with the string "1", so a numeric status 1, parsed as
                        // an Integer, takes the error branch.
                        if ("1".equals(status)) {
                            mHandler.sendEmptyMessage(LOG_OUT_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(LOG_OUT_ERROR);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A parse failure is reported the same way as a status other than "1" or a
                        // null reply.
                        mHandler.sendEmptyMessage(LOG_OUT_ERROR);
                    }
                } else {
                    mHandler.sendEmptyMessage(LOG_OUT_ERROR);
                }
            }
        }).start();
    }

    /**
     * Clears the in-memory store, marks TabBarActivity's result OK, then deletes the stored
     * actions, products, user and product list through DbService.
     */
    private static void deleteCache(Context context) {
        TempDataHandler.getInstance().clearStoreData();
        TabBarActivity.getInstance().setResult(Activity.RESULT_OK);
        DbService.deleteAction(context);
        DbService.deleteAllProducts(context);
        DbService.deleteUser(context);
        DbService.deleteBrisabexProductList(context);
    }

    private static class DialogHandler extends Handler {

        /**
         * Held weakly so a late message does not keep the fragment alive; a cleared reference
         * makes handleMessage return early.
         */
        WeakReference<BaseFragment> fragmentWeakRef;

        DialogHandler(BaseFragment fragment) {
            fragmentWeakRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentWeakRef != null) {
                LogoutFragment objFragment = (LogoutFragment) fragmentWeakRef.get();
                if (objFragment == null)
                    return;
                ProgressDialog pd = objFragment.progressDialog;
                Button logOutBtn = objFragment.resetButton;
                switch (msg.what) {

                    /**
                     * clear out data from ui
                     */
                    case LOG_OUT_SUCCESS:
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                        // Local data is removed before the host activity is given RESULT_OK and
                        // finished.
                        deleteCache(objFragment.getActivity());
                        objFragment.getActivity().setResult(Activity.RESULT_OK);
                        objFragment.getActivity().finish();
                        break;

                    case LOG_OUT_ERROR:
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                        logOutBtn.setClickable(true);
                        Toast.makeText(objFragment.getActivity(), R.string.error_invalid,
                                Toast.LENGTH_SHORT).show();
                        break;

                    case LOG_OUT_NO_CONNECTION:
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                        logOutBtn.setClickable(true);
                        Toast.makeText(objFragment.getActivity(), R.string.error_no_connection,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

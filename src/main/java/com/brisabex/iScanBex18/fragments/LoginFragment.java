/*
 * Checks an entered license key and, after the server accepts it, stores it as the device id and
 * opens the tab screen. login checks the key's first letter locally and then starts
 * IFFSService.downloadProducts with this fragment as listener; onTaskResult receives the outcome.
 * The progress dialog opened in login is closed in onTaskResult. After the tab screen returns,
 * onActivityResult finishes the host activity.
 */
package com.brisabex.iScanBex18.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.utilities.Const;
import com.brisabex.iScanBex18.utilities.IFFSService;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

public class LoginFragment extends BaseFragment implements IFFSService.TaskListener
{
    private EditText userIdField;
    private Button loginBtn;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        userIdField = (EditText) view.findViewById(R.id.useridField);
        loginBtn = (Button) view.findViewById(R.id.loginBtn);

        Button guideBtn = (Button) view.findViewById(R.id.guideBtn);

        guideBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The guide opened this screen: closing it leads back there.
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The click listener is attached here rather than in onCreateView, after the view exists.
        loginBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                login();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // TABBAR_REQUEST_CODE is the code used when TabBarActivity is started below. Finishing
        // here means back navigation does not return to login.
        if (requestCode == Const.TABBAR_REQUEST_CODE)
        {
            getActivity().finish();
        }
    }

    public void login()
    {

        String name = "";
        // The key is lowercased before it is checked and sent, so "E123" becomes "e123", which
        // gives a first letter "e" and passes.
        String checkstring = userIdField.getText().toString().toLowerCase();

        if (!checkstring.isEmpty())
        {
            name = checkstring.substring(0, 1);
        }
        else
        {
            // An empty field shows this toast. name stays "", so the invalid-code dialog is shown
            // as well.
            Toast.makeText(getContext(), "Empty string", Toast.LENGTH_SHORT).show();
        }

        if (name.equals("e"))
        {

            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
            progressDialog.show();

            Log.e("", "DOWNLOAD PRODUCT");

            // The download finishes through onTaskResult, which closes this dialog.
            IFFSService.downloadProducts(this, checkstring);
        }
        else
        {
            showInvalidQRCodeMessage();
        }
    }

    private void showInvalidQRCodeMessage()
    {
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_invalid_title)
                .setMessage(R.string.dialog_invalid_msg)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .show();

    }

    /**
     * Assumes login already created progressDialog, since it is assigned nowhere else.
     */
    @Override
    public void onTaskResult(boolean success, Object error)
    {
        if (progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
        if (success)
        {
            // Stores the field text as typed, not the lowercased string that was sent for
            // checking.
            TempDataHandler.getInstance().setDeviceId(userIdField.getText().toString());
            Intent intent = new Intent(getActivity(), TabBarActivity.class);
            intent.putExtra("user", TempDataHandler.USER_EXHIBITOR);
            startActivityForResult(intent, Const.TABBAR_REQUEST_CODE);
        }
        else
        {
            // error is expected to be a String. The text "Duplicate" selects its own dialog, and
            // anything else, including null, shows the invalid-code dialog.
            String err = (String) error;

            if (err != null && err.equals("Duplicate"))
            {
                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_duplicate_title)
                        .setMessage(R.string.dialog_duplicate_msg)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            else
            {
                showInvalidQRCodeMessage();
            }
        }
    }
}

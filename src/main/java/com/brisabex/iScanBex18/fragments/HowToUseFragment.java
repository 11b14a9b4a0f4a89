/*
 * Shows short how-to-use text and, only while no device id is stored, a button that opens the
 * login screen. The login activity is started from the host activity, so its result goes there and
 * not to this fragment's onActivityResult, which only logs and passes results on.
 */
package com.brisabex.iScanBex18.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.LoginActivity;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

public class HowToUseFragment extends BaseFragment
{
    private static final String TAG = "HowToUseFragment";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e(TAG, "guide RESULT " + requestCode + " == 99, " + resultCode + " == -1");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.howtouse_fragment, container, false);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(Html.fromHtml("<html><body>" + "<p>How to use:</p>"
                + "<p>1. Input the license key provided to activate the app.<br>"
                + "2. Select Scan to scan visitor QR code.<br>"
                + "3. Click History to view the scanned leads</p>" + "</body></hml>"));


        Button loginBtn = (Button) view.findViewById(R.id.loginBtn);

        // An empty device id means the app has not been activated yet, so the login button is
        // shown only in that case.
        if (TempDataHandler.getInstance().getDeviceId().isEmpty())
        {
            loginBtn.setVisibility(View.VISIBLE);
            loginBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    loginClicked();
                }
            });
        }
        else
        {
            loginBtn.setVisibility(View.GONE);
        }

        return view;
    }

    public void loginClicked()
    {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("user", TempDataHandler.USER_EXHIBITOR);
        // The request code is 0 while no device id is stored and 99 otherwise. The activity starts
        // LoginActivity, so its result is delivered to the activity.
        getActivity().startActivityForResult(intent, TempDataHandler.getInstance().getDeviceId().isEmpty() ? 0 : 99);

        // Replaces the default transition with a fade. It has to follow the start call to take
        // effect.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

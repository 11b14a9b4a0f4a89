/*
 * Menu screen that shows the device ID from TempDataHandler and offers three rows. Each row pushes
 * a new fragment through gotoNextFragment with an empty Bundle and the push animation: a
 * how-to-use page, the LogoutFragment reset screen, or the SyncFragment records screen.
 */
package com.brisabex.iScanBex18.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

public class MoreFragment extends BaseFragment {
    LinearLayout howToUseButton;
    LinearLayout resetProfileButton;
    LinearLayout recordsListButton;
    TextView deviceIdTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.more_fragment, container, false);
        howToUseButton = (LinearLayout) root.findViewById(R.id.how_to_use_btn);
        resetProfileButton = (LinearLayout) root.findViewById(R.id.reset_profile_btn);
        recordsListButton = (LinearLayout) root.findViewById(R.id.records_list_btn);
        deviceIdTextView = (TextView) root.findViewById(R.id.device_id_txt);
        // The "\n" in the format puts the ID on its own line below the label.
        deviceIdTextView.setText(String.format("Device ID:\n%s", TempDataHandler.getInstance().getDeviceId()));

        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is built on every tap, so the pushed screen starts without state
                // from an earlier visit.
                BaseFragment howToUseFragment = new HowToUseFragment();
                Bundle bundle = new Bundle();
                gotoNextFragment(howToUseFragment, bundle, TabBarActivity.ANIMATION_PUSH);
            }
        });

        // Opens LogoutFragment, where the device is reset and local data is wiped once the server
        // confirms.
        resetProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment logoutFragment = new LogoutFragment();
                Bundle bundle = new Bundle();
                gotoNextFragment(logoutFragment, bundle, TabBarActivity.ANIMATION_PUSH);
            }
        });

        // Opens SyncFragment, which shows visitor counts and uploads records that have not been
        // sent.
        recordsListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment syncFragment = new SyncFragment();
                Bundle bundle = new Bundle();
                gotoNextFragment(syncFragment, bundle, TabBarActivity.ANIMATION_PUSH);
            }
        });
        return root;
    }

}

/*
 * Hosts the how-to-use fragment, which gets a "showLogin" argument of true, in the shared
 * single-view layout. Any activity result that comes back here ends this screen and reports to its
 * caller whether a device id is still missing.
 */
package com.brisabex.iScanBex18.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.HowToUseFragment;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

public class HowToUseActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.followup_view_controller);
        super.onCreate(savedInstanceState);

        HowToUseFragment fragment = new HowToUseFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle data = new Bundle();
        // The argument goes into the fragment before the add, so the fragment can read it from its
        // arguments once it is attached.
        data.putBoolean("showLogin", true);
        fragment.setArguments(data);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            transaction.add(R.id.view, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The result only reflects the stored device id. If the id is still empty, this sends
        // RESULT_OK, and SplashActivity then routes again. If the id is set, it sends
        // RESULT_CANCELED, and SplashActivity finishes.
        setResult(TempDataHandler.getInstance().getDeviceId().isEmpty() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}

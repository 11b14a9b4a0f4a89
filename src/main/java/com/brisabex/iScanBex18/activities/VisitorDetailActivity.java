/*
 * Shows a visitor detail fragment in the single-view layout and passes it the Name, Email,
 * timestamp and time2 extras plus a "flag" of "true". A BACKFROMDETAIL_CODE result switches the
 * tab bar to Scanned History and closes this screen.
 */
package com.brisabex.iScanBex18.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.VisitorDetailFragment;
import com.brisabex.iScanBex18.utilities.Const;

public class VisitorDetailActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.followup_view_controller);
        super.onCreate(savedInstanceState);

        VisitorDetailFragment fragment = new VisitorDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Without extras the fragment gets no arguments, so "flag" is not set either. Extras that
        // lack a key pass that key as null.
        if(getIntent().getExtras()!=null){
            Bundle data = new Bundle();
            Log.e("FollowUpFragment new",getIntent().getExtras().getString("Name"));
            Log.e("FollowUpFragment new",getIntent().getExtras().getString("Email"));
            data.putString("Name", getIntent().getExtras().getString("Name"));
            data.putString("Email", getIntent().getExtras().getString("Email"));
            data.putString("timestamp", getIntent().getExtras().getString("timestamp"));
            data.putString("time2", getIntent().getExtras().getString("time2"));
            // "flag" is the string "true", not a boolean, and it is set on every launch that
            // carries extras.
            data.putString("flag","true");
            fragment.setArguments(data);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            transaction.add(R.id.view, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // BACKFROMDETAIL_CODE switches the tab bar to "Scanned History" and closes this screen.
        // getInstance() is null until a TabBarActivity has been created.
        if(requestCode==Const.BACKFROMDETAIL_CODE){
            TabBarActivity.getInstance().selectTab("Scanned History");
            finish();
        }
    }
}

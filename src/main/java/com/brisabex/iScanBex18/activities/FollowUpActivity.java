package com.brisabex.iScanBex18.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.FollowUpFragment;
import com.brisabex.iScanBex18.utilities.Const;

/**
 * Hosts one FollowUpFragment in the shared followup_view_controller layout.
 */
public class FollowUpActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.followup_view_controller);
        super.onCreate(savedInstanceState);

        FollowUpFragment fragment = new FollowUpFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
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
            Log.i("Measasasf","11111111111111111111");
            TabBarActivity.getInstance().selectTab("Scanned History");
            finish();
        }
    }
}

package com.brisabex.iScanBex18.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.LoginFragment;

public class LoginActivity extends FragmentActivity {

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.followup_view_controller);
        super.onCreate(savedInstanceState);

        LoginFragment fragment = new LoginFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            transaction.add(R.id.view, fragment);
        }
        transaction.commitAllowingStateLoss();

        // The result arrives in onRequestPermissionsResult. The fragment is already queued, so it
        // shows while the system dialog is open.
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // An empty grantResults means the request was interrupted. Both that case and a
                // denial show a toast. While the system would still show the request, the activity
                // is recreated and onCreate asks again; a denial for good is not asked again.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, R.string.error_storage_permission, Toast.LENGTH_SHORT).show();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        recreate();
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * system request and returns false.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_STORAGE);
            return false;
        }
        return true;
    }
}

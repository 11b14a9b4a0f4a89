/*
 * Shows a product detail fragment in the single-view layout and passes it the "id" extra of the
 * starting intent as a fragment argument.
 */
package com.brisabex.iScanBex18.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.ProductDetailFragment;

public class ProductDetailActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.followup_view_controller);
        super.onCreate(savedInstanceState);

        ProductDetailFragment fragment = new ProductDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // If the intent has no extras, the fragment gets no arguments at all. If the intent has
        // extras but no "id", the fragment gets a null "id" value.
        if(getIntent().getExtras()!=null){
            Bundle data = new Bundle();
            data.putString("id", getIntent().getExtras().getString("id"));
            fragment.setArguments(data);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            transaction.add(R.id.view, fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}

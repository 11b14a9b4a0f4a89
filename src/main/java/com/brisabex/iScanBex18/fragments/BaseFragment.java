package com.brisabex.iScanBex18.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brisabex.iScanBex18.activities.TabBarActivity;

/**
 * Base of every screen fragment. Screens inside a tab push and pop each other through the
 * TabBarActivity's back stack.
 */
public class BaseFragment extends Fragment {

    /**
     * Hands the bundle to the fragment and pushes it over this one in the current tab.
     */
    public void gotoNextFragment(BaseFragment fragment, Bundle bundle, int animation) {
        fragment.setArguments(bundle);
        ((TabBarActivity) getActivity()).addFragment(fragment, animation);
    }

    /**
     * Pops this fragment, returning the tab to the screen below it.
     */
    public void finishFragment() {
        ((TabBarActivity) getActivity()).removeFragment();
    }
}

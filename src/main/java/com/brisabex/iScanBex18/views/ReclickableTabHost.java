/*
 * A tab host that also reports a selection of the tab that is already current to an optional
 * listener, while still switching tabs in the normal way.
 */
package com.brisabex.iScanBex18.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * Reclickable host for tab view
 */
public class ReclickableTabHost extends TabHost {
    public ReclickableTabHost(Context context) {
        super(context);
    }

    public ReclickableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnSameTabClickedListener listener;
    public void setOnSameTabClickedListener(OnSameTabClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCurrentTab(int index) {
        // The comparison must run before super, because afterwards the current tab always equals
        // index; the listener fires first, then the normal selection proceeds.
        if (index == this.getCurrentTab() && this.listener != null) {
            listener.onTabReclicked(index);
        }
        super.setCurrentTab(index);
    }


    public interface OnSameTabClickedListener {

        void onTabReclicked(int position);

    }
}

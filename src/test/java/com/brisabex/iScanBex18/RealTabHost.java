package com.brisabex.iScanBex18;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs apart from the TabWidget, unlike a device. These
 * shadows implement nothing, so TabHost and its TabSpec run Android's real code
 * (robolectric.properties registers them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Holds a cell's view and a type tag that ParentAdapter.getView checks before reusing a recycled
 * view.
 */
package com.brisabex.iScanBex18.views.cells.base;

import android.view.View;

public class BaseWrapper {
    protected View base;
    protected String type;

    public BaseWrapper(View base) {
        this.base = base;
    }

    public void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }
}

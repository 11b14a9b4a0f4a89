/*
 * Holds a list_cell row view and looks up its label and checkbox lazily, finding each one on first
 * request and returning the cached view afterwards.
 */
package com.brisabex.iScanBex18.views.cells;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.views.cells.base.BaseWrapper;

public class FollowUpCellWrapper extends BaseWrapper {
    /**
     * Stays null until getCheckBox first runs.
     */
    private CheckBox checkbox = null;

    private TextView label = null;

    public  FollowUpCellWrapper(View base) {
        super(base);
    }

    public TextView getLabel()
    {
        if(label == null)
            label = (TextView)base.findViewById(R.id.label);

        return label;
    }

    public CheckBox getCheckBox(){
        if(checkbox == null)
            checkbox = (CheckBox) base.findViewById(R.id.check);
        return checkbox;
    }

}

/*
 * Wraps one history row and finds its name, time and company labels and its edit and delete
 * buttons by resource id on first use, keeping them for later binds. It also carries the row's
 * list position, which the adapter sets on every bind.
 */
package com.brisabex.iScanBex18.views.cells;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.views.cells.base.BaseWrapper;

/**
 * Used to cache uncovered objects so that the findViewById() does not need to be called repeatedly
 */
public class HistoryCellWrapper extends BaseWrapper {
    private TextView nameLabel = null;
    private TextView timeLabel = null;

    private TextView companyLabel = null;

    private Button deleteBtn = null;
    private Button btnEdit = null;
    private ImageView deleteIcon = null;

    /**
     * The position of the row's current data, 0 until setId is called.
     */
    private int id = 0;

    public  HistoryCellWrapper(View base) {
        super(base);
    }

    /**
     * Each getter finds its view once and caches it.
     */
    public TextView getNameLabel()
    {
        if(nameLabel == null)
            nameLabel = (TextView)base.findViewById(R.id.how_to_use_txt);

        return nameLabel;
    }

    public TextView getTimeLabel()
    {
        if(timeLabel == null)
            timeLabel = (TextView)base.findViewById(R.id.reset_profile_txt);

        return timeLabel;
    }

    public TextView getCompanyLabel()
    {
        if(companyLabel == null)
            companyLabel = (TextView)base.findViewById(R.id.company_text);

        return companyLabel;
    }

    public Button getEditButton(){
        if(btnEdit == null)
            btnEdit = (Button) base.findViewById(R.id.btn_edit);

        return btnEdit;
    }

    /**
     * Shown while the list is in edit state.
     */
    public Button getDeleteButton(){
        if(deleteBtn == null)
            deleteBtn = (Button) base.findViewById(R.id.delete_btn);

        return deleteBtn;
    }

    /**
     * HistoryCellAdapter.getView calls this with the position being bound.
     */
    public void setId(int id){
        this.id = id;
    }

    public final int getId(){
        return id;
    }

}

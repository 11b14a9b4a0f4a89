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
    private TextView label1 = null;
    private TextView label2 = null;

    private TextView label3 = null;

    private Button deleteBtn = null;
    private Button btnEdit = null;
    private ImageView deleteIcon = null;

    /**
     * Row index set by the adapter on each bind; 0 until then.
     */
    private int id = 0;

    public  HistoryCellWrapper(View base) {
        super(base);
    }

    /**
     * Each getter finds its view once and caches it. Label1 shows the visitor name, label2 the
     * scan time, and label3 the company.
     */
    public TextView getLabel1()
    {
        if(label1 == null)
            label1 = (TextView)base.findViewById(R.id.how_to_use_txt);

        return label1;
    }

    public TextView getLabel2()
    {
        if(label2 == null)
            label2 = (TextView)base.findViewById(R.id.reset_profile_txt);

        return label2;
    }

    public TextView getLabel3()
    {
        if(label3 == null)
            label3 = (TextView)base.findViewById(R.id.company_text);

        return label3;
    }

    /**
     * base must be a history_cell_new layout, or these lookups return null.
     */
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

    public void setId(int id){
        this.id = id;
    }

    public final int getId(){
        return id;
    }

}

package com.brisabex.iScanBex18.views.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.views.cells.base.ParentAdapter;

import org.json.simple.JSONObject;

/**
 * Checkbox list of products or actions. Checked state is kept per row index in checkList, because
 * rows are bound again as they scroll.
 */
public class FollowUpCellAdapter extends ParentAdapter  {


    private JSONObject checkList;
    /**
     * Names that are already chosen. A row whose name appears anywhere in this text is shown
     * checked.
     */
    private String productsOrActions;

    public FollowUpCellAdapter(Context context, Object list, String productsOrActions){

        super(context, list);
        checkList = new JSONObject();
        this.productsOrActions = productsOrActions;
    }

    public final JSONObject getCheckList()
    {
        return this.checkList;
    }


    @Override
    public View getCell(int index, View convertView, ViewGroup parent) {

        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_cell, parent, false);

        // cache view for performance
        FollowUpCellWrapper wrapper = new FollowUpCellWrapper(rowView);

        //attach wrapper to cell layout view
        wrapper.getCheckBox().setTag(index);
        JSONObject data = (JSONObject)getItem(index);
        // getView ties the listener to the data of the row bound last.
        wrapper.getCheckBox().setOnCheckedChangeListener(new RowOnCheckedListener(data));
        rowView.setTag(wrapper);

        return rowView;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        //get cell layout view from Parent
        View rowView = super.getView(index, convertView, parent);

        //retrieve cached view
        FollowUpCellWrapper wrapper = (FollowUpCellWrapper)rowView.getTag();

        //get current data
        JSONObject data = (JSONObject)getItem(index);
        wrapper.getLabel().setText((String) data.get("name"));
        // The tag and listener are set again on each bind, so a toggle is recorded under the row's
        // current index and data.
        wrapper.getCheckBox().setTag(index);
        wrapper.getCheckBox().setOnCheckedChangeListener(new RowOnCheckedListener(data));

        // Keys are the boxed Integer tags stored by the listener, so the int index finds them
        // after autoboxing.
        Boolean isChecked = (Boolean)checkList.get(index);

        if(productsOrActions.contains(data.get("name").toString()))
            isChecked = true;

        // A row with no recorded state is shown unchecked.
        wrapper.getCheckBox().setChecked(isChecked != null && isChecked);

        return rowView;
    }

    class RowOnCheckedListener implements CompoundButton.OnCheckedChangeListener
    {

        JSONObject rowData;

        RowOnCheckedListener(JSONObject object)
        {
            rowData = object;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Once a preselected row is toggled, its name is cut from the text so it no longer
            // forces the row checked. replace removes every occurrence, including any inside other
            // names.
            checkList.put(compoundButton.getTag(),b);

            if(productsOrActions.contains(rowData.get("name").toString()))
                productsOrActions = productsOrActions.replace(rowData.get("name").toString(),"");
        }
    }


}

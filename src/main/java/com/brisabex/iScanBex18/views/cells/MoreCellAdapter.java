/*
 * Shows More page entries, each a JSON object with a name and an image resource id, as more_cell
 * rows with a label and an icon. getCell inflates a row and tags it with a MoreCellWrapper, and
 * getView fills that wrapper for the given position.
 */
package com.brisabex.iScanBex18.views.cells;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.views.cells.base.ParentAdapter;

import org.json.simple.JSONObject;

/**
 * Cell adapter for displaying the More page
 */
public class MoreCellAdapter extends ParentAdapter {


    public MoreCellAdapter(Context context, Object data){
        super(context, data);
    }


    @Override
    public View getCell(int index, View convertView, ViewGroup parent) {

        Log.i("", "*********new cell "+index);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent, so the layout parameters on its XML root are not
        // applied.
        View rowView = inflater.inflate(R.layout.more_cell, null);

        // cache view for performance
        MoreCellWrapper wrapper = new MoreCellWrapper(rowView);

        rowView.setTag(wrapper);

        return rowView;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        //get cell layout view from parent
        View rowView = super.getView(index, convertView, parent);

        //retrieve cached view
        MoreCellWrapper wrapper = (MoreCellWrapper)rowView.getTag();
        //get current data
        JSONObject data = (JSONObject)getItem(index);

        wrapper.getLabel().setText((String)data.get("name"));
        // "res" may be stored as a number or as text; it is turned into a string and parsed as an
        // int resource id.
        wrapper.getImage().setImageResource(Integer.parseInt(""+data.get("res")));
        return rowView;
    }

}

/*
 * Binds visitor records to history_cell_new rows, showing the name, company and latest scan time
 * along with edit and delete buttons. getCell inflates a row and tags it with a
 * HistoryCellWrapper, and getView refills that wrapper for a position. Delete clicks go to
 * HistoryCellEditListener with the button, whose tag leads back to the row and its index. Edit
 * clicks go to EditButtonClickListener with the position. updateData switches the edit state,
 * which shows or hides the delete buttons on the next bind.
 */
package com.brisabex.iScanBex18.views.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.brisabex.iScanBex18.views.cells.base.ParentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;

public class HistoryCellAdapter extends ParentAdapter  {


    private HistoryCellEditListener listener;
    private EditButtonClickListener editClickListener;

    /**
     * Holds one entry per position seen by getView, and getView always sets that entry to 0;
     * cellDeleted keeps the list aligned when a row is removed.
     */
    private ArrayList<Integer> editStateList;
    private boolean inEditState = false;


    public HistoryCellAdapter(Context context, Object visitorList, HistoryCellEditListener listener, EditButtonClickListener editClickListener){

        super(context, visitorList);
        this.listener = listener;
        this.editClickListener = editClickListener;
        editStateList = new ArrayList<>(0);

    }
    public void updateData(Object data, boolean inEditState){

        super.updateData(data);
        this.inEditState = inEditState;
    }

    /**
     * adjust edit state array (remove deleted visitor from array)
     * @param deletedIndex array index
     */
    public void cellDeleted(int deletedIndex){

        // Shifts later entries left, then drops the last one, so [a,b,c] with deletedIndex 1
        // becomes [a,c]. The list must not be empty, or the final remove gets index -1.
        for(int i = deletedIndex; i < editStateList.size() - 1; i++) {
            editStateList.set(i, editStateList.get(i+1));
        }
        editStateList.remove(editStateList.size() - 1);
    }

    @Override
    public View getCell(final int index, View convertView, ViewGroup parent) {


        // A fresh row is inflated on every call; parent supplies the layout params, but the row is
        // not added to it.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.history_cell_new, parent, false);

        // cache view for performance
        HistoryCellWrapper wrapper = new HistoryCellWrapper(rowView);

        rowView.setTag(wrapper);

        return rowView;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        //get cell layout view from parent
        View rowView = super.getView(index, convertView, parent);

        //retrieve cached view
        final HistoryCellWrapper wrapper = (HistoryCellWrapper)rowView.getTag();
        // Records the position so the delete handler can read it through the row's tag.
        wrapper.setId(index);

        Log.e("","historyadapter getView: "+editStateList.size()+"<"+index);
        // A 0 is set at index when the list already reaches past it, or appended when index
        // is the next free slot; larger indices add nothing.
        if(editStateList.size() > index)
            editStateList.set(index, 0);
        else if(editStateList.size() == index)
            editStateList.add(0);

        //get current data
        JSONObject data = (JSONObject)getItem(index);


        String visitorName  = (String) data.get(TempDataHandler.FIELD_VISITOR_NAME);
        if (visitorName != null)
            wrapper.getNameLabel().setText(visitorName);
        else
            wrapper.getNameLabel().setText((String) data.get(TempDataHandler.FIELD_VISITOR_NAME));

        String company = (String) data.get(TempDataHandler.FIELD_VISITOR_COMPANY);
        company =  TextUtils.isEmpty(company) ? "" : company;
        wrapper.getCompanyLabel().setText(company);

        // lastest scanned time
        long createTime = Long.parseLong((data.get("timestamp")) + "");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(createTime);
        Date createTimeDate = cal.getTime();
        // Uses a twelve-hour clock with an AM/PM marker, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        String sDate = sdf.format(createTimeDate);
        wrapper.getTimeLabel().setText(String.format("Latest scanned: %s", sDate));


        // The delete button is tagged with its cell, whose tag is the wrapper holding the index.
        wrapper.getDeleteButton().setVisibility(inEditState ? View.VISIBLE : View.GONE);
        wrapper.getDeleteButton().setTag(rowView);
        wrapper.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteButtonClicked(view);
            }
        });

        wrapper.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the position captured when this row was bound.
                editClickListener.onClick(index);
            }
        });

        return rowView;
    }



    public interface EditButtonClickListener{
        void onClick(int index);
    }


    public interface HistoryCellEditListener{

        void onDeleteButtonClicked(View view);

    }

}

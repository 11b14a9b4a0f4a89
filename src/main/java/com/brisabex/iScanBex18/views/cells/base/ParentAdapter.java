/*
 * Backs an Android list with a JSONArray, giving one row per element, or a JSONObject, giving one
 * row; other data gives no rows. getView reuses a recycled view only when its BaseWrapper tag's
 * type matches getType for the position, and otherwise asks getCell to build a new one. Subclasses
 * override getCell to return a view tagged with a BaseWrapper.
 */
package com.brisabex.iScanBex18.views.cells.base;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ParentAdapter extends BaseAdapter {

    private Object data = null;
    private Context context = null;

    public ParentAdapter(Context context, Object data) {
        super();

        this.context = context;

        this.data = data;

        Log.i("","****SETDATA "+this+" "+data);
    }

    public void updateData(Object data){
        this.data = data;

        String s=null;
        if(data!=null) {
            // Exact class checks, so subclasses of JSONArray or JSONObject are not logged.
            if(data.getClass()== JSONArray.class) {
                s = ((JSONArray)data).toJSONString();
            }else if(data.getClass()==JSONObject.class){
                s = ((JSONObject)data).toJSONString();
            }
        }else{
            s = "data is null";
        }
        // other data types are not logged
        if(s!=null)
        Log.d("@@@@@@@@@@@@@@@@ "+this.getClass().getSimpleName(),s);
        // Makes attached list views query getCount and getView again for the new data.
        notifyDataSetChanged();
    }


    public final Context getContext() {
        return context;
    }

    public final Object getData() {
        return data;
    }

    @Override
    public Object getItem(int index) {
        // Expects non-null data; for anything but a JSONArray, every index returns the same
        // object.
        if(data.getClass()==JSONArray.class){
            return ((JSONArray)data).get(index);
        }else{
            return data;
        }
    }

    @Override
    public int getCount() {
        if(data!=null) {
            if (data.getClass() == JSONArray.class) {
                return ((JSONArray) data).size();
            } else if (data.getClass() == JSONObject.class) {
                // getItem returns the whole object for every row, so it makes one row.
                return 1;
            }
        }else{
            return 0;
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * By default every row has the same type, the adapter's class, unless a subclass overrides
     * this.
     */
    public String getType(int position){
        return getClass().toString();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        BaseWrapper wrapper = null;
        if (view == null) {
            view = getCell(index, view, parent);
            wrapper = (BaseWrapper) view.getTag();
        } else {
            wrapper = (BaseWrapper) view.getTag();
            // A recycled view with a different type is replaced, while one with no tag is reused
            // as it is.
            if (wrapper != null && !wrapper.getType().equals(getType(index))) {
                view = getCell(index, view, parent);
                wrapper = (BaseWrapper) view.getTag();
            }
        }

        // the view and its wrapper now fit this position's type

        if(wrapper!=null)
        wrapper.setType(getType(index));
        return view;
    }

    /**
     * The default returns the given view, which is null when getView has nothing to recycle, so
     * subclasses must return a tagged view.
     */
    public View getCell(int index, View view, ViewGroup parent){
        return view;
    }
}

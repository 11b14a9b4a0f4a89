package com.brisabex.iScanBex18.views.cells.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of titled sections: each section is a header row with its title, followed by the
 * rows of the section's own adapter.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private final Context context;
    private final List<String> titles = new ArrayList<>();
    private final List<Adapter> sections = new ArrayList<>();

    public SeparatedListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
        notifyDataSetChanged();
    }

    /**
     * The adapter of the index-th section, in the order the sections were added.
     */
    public Adapter getAdapter(int index) {
        return sections.get(index);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    /**
     * Returns {section, row in that section}; the row is -1 for the section's header.
     */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position < size) {
                return new int[]{i, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each section's rows get a view type of their own, so a row view is only reused within the
     * section that made it.
     */
    @Override
    public int getViewTypeCount() {
        return sections.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? TYPE_HEADER : at[0] + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            return sections.get(at[0]).getView(at[1], convertView, parent);
        }
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setPadding(16, 16, 16, 8);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setText(titles.get(at[0]));
        return header;
    }
}

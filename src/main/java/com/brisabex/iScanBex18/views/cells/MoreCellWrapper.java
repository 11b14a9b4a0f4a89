package com.brisabex.iScanBex18.views.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.views.cells.base.BaseWrapper;

/**
 * Used to cache uncovered objects so that the findViewById() does not need to be called repeatedly
 */
public class MoreCellWrapper extends BaseWrapper {
    private TextView label = null;
    private ImageView image = null;

    public  MoreCellWrapper(View base) {
        super(base);
    }

    /**
     * The view is found on the first call only; base must be a more_cell layout containing these
     * ids.
     */
    public TextView getLabel()
    {
        if(label == null)
            label = (TextView)base.findViewById(R.id.how_to_use_txt);

        return label;
    }

    /**
     * The image view is cached the same way, after one lookup.
     */
    public ImageView getImage()
    {
        if(image == null)
            image = (ImageView)base.findViewById(R.id.how_to_use_icon);

        return image;
    }
}

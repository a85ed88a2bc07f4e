/*
 * A RecyclerView that lays items out in a grid and picks the number of columns from its own
 * measured width. The column width comes from the android:columnWidth XML attribute or from
 * setColumnWidth. On each measure pass where that width is positive, the span count becomes the
 * measured width divided by it, never below one.
 */
package com.fenlavo.view.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitRecyclerView extends RecyclerView {

    private GridLayoutManager layoutManager;
    /**
     * -1 means unset; any value of zero or less leaves the span count at its last value, which is
     * 1 at first.
     */
    private int columnWidth = -1;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };

            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division: 1080 px wide with 300 px columns gives 3 spans; a 200 px width
            // gives 0, which is raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }

    public void setColumnWidth(int newColumnWidth) {
        columnWidth = newColumnWidth;
        // Re-measuring runs onMeasure, which applies the new width to the span count.
        requestLayout();
    }

}

/*
 * Sets the column count to the adapter's item count on every measure pass, so adding items and
 * measuring again widens the row. An adapter must be set before the first measure.
 */
package com.mitabex.wificar.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A one-row list: every item of the adapter gets a column of its own.
 */
public class HorizontalListView extends GridView {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setNumColumns(getAdapter().getCount());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Sets a GridView's height to fit its rows, measuring only the first item and assuming five
 * columns.
 */
package com.jalnonex.Snow2day.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtils {
    public static void resizeToContent(final GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) return;

        int count = listAdapter.getCount();
        View view0 = listAdapter.getView(0, null, gridView);
        view0.measure(0,0); // Usar el Wrap Content
        int elementHeight = view0.getMeasuredHeight();
        // number of rows possible
        int rows = (count>5) ? ((int) (count / 5 + 1.0F)) : 1;

        int totalHeight = rows * elementHeight;

        // Aplicar la altura a la gridview
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}

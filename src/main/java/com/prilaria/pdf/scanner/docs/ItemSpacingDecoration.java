/*
 * Gives every grid cell 5dp of space on the left and right and 13dp above it, converted to pixels
 * on each call.
 */
package com.prilaria.pdf.scanner.docs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilaria.pdf.scanner.util.DensityUtil;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int marginHorizontal = DensityUtil.dpToPx(5);
        int marginTop = DensityUtil.dpToPx(13);
        // Neighbouring cells in a row end up 10dp apart, since each side contributes 5dp.
        outRect.left = marginHorizontal;
        outRect.right = marginHorizontal;
        outRect.top = marginTop;
    }
}

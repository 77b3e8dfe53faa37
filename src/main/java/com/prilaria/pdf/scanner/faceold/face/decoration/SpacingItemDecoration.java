/*
 * Gives every RecyclerView item 5dp of horizontal space on each side and none vertically, so
 * neighbouring items sit 10dp apart.
 */
package com.prilaria.pdf.scanner.faceold.face.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilaria.pdf.scanner.util.DensityUtil;

/**
 * 间距装饰
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public SpacingItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter.getItemCount();
        // Top and bottom stay zero, so only horizontal gaps are added. The side values are given
        // in dp and converted through toPx on every call.
        outRect.top = toPx(0);
        outRect.bottom = toPx(0);
        outRect.left = toPx(5);
        outRect.right = toPx(5);

    }

    /**
     * 通过传入dp 得到px
     */
    private int toPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}

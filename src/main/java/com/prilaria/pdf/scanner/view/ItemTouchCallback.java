package com.prilaria.pdf.scanner.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Reports item moves and drops to an ItemMoveListener. Dragging stays off until
 * setLongPressDragEnabled(true) is called, and swiping is never enabled.
 */
public class ItemTouchCallback extends android.support.v7.widget.a.a_2.a_3 {

    public interface ItemMoveListener {
        boolean onItemMove(int from, int to);

        void onItemDropped();
    }

    private ItemMoveListener dragListener;
    private boolean longPressDragEnabled = false;

    public ItemTouchCallback(ItemMoveListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /**
     * 拖拽
     *
     * @return 是否启用拖拽
     */
    @Override
    public boolean a() {
        return longPressDragEnabled;
    }

    /**
     * 滑动
     *
     * @return 是否启用滑动
     */
    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        int dragFlags = getDragFlags(recyclerView);
        return b(dragFlags, 0);
    }

    /**
     * 网格布局可上下左右拖拽，其余只能上下拖拽
     */
    private int getDragFlags(RecyclerView recyclerView) {
        int drags;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // A null layout manager falls into the up-and-down case.
        if (manager instanceof GridLayoutManager ||
                manager instanceof StaggeredGridLayoutManager) {
            drags = 15; // 上下左右
        } else {
            drags = 3; // 上下
        }
        return drags;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {
        // The listener's return value is passed straight back, so dragListener must not be null.
        return dragListener.onItemMove(source.e(), target.e());
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        super.d(recyclerView, viewHolder);
    }

    @Override
    public void b(RecyclerView.v viewHolder, int actionState) {
        super.b(viewHolder, actionState);
        // onItemDropped runs after the superclass call on every invocation, whatever actionState
        // is passed.
        dragListener.onItemDropped();
    }

    @Override
    public void a(RecyclerView.v viewHolder, int direction) {

    }
}

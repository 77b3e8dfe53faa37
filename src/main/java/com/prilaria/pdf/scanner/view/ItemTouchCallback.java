/*
 * Feeds ItemTouchHelper the drag rules for a RecyclerView. The allowed directions are worked out
 * from the current layout manager on each query, moves are handed to the listener by adapter
 * position, and only the drag selection is reported back.
 */
package com.prilaria.pdf.scanner.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Reports item moves and drag starts to an ItemMoveListener. Dragging stays off until
 * setLongPressDragEnabled(true) is called, and swiping is never enabled.
 */
public class ItemTouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        boolean onItemMove(int from, int to);

        void onItemDragStart();
    }

    /**
     * Receives every move and drag start. It is used without a null check, so the constructor must
     * be given a non-null listener.
     */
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
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    /**
     * 滑动
     *
     * @return 是否启用滑动
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are passed as 0, so no swipe direction is allowed at all.
        int dragFlags = getDragFlags(recyclerView);
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * 网格布局可上下左右拖拽，其余只能上下拖拽
     */
    private int getDragFlags(RecyclerView recyclerView) {
        int drags;
        // The manager is checked on every call, so swapping the layout manager changes the allowed
        // directions at the next drag. Any manager that is neither grid type, including null, gets
        // only UP | DOWN.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager ||
                manager instanceof StaggeredGridLayoutManager) {
            drags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; // 上下左右
        } else {
            drags = ItemTouchHelper.UP | ItemTouchHelper.DOWN; // 上下
        }
        return drags;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener's result goes straight back to ItemTouchHelper: true means the item has
        // moved to the target's slot, and false leaves it where it was. Dragging the item at 2
        // over the one at 3, for example, calls onItemMove(2, 3).
        return dragListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is reported, not the drop that follows it.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            dragListener.onItemDragStart();
    }

    /**
     * Not reached, because no swipe flags are returned and swiping is disabled.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }
}

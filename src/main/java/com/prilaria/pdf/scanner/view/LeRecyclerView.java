/*
 * Vertical list view that can swallow touches, has change animations turned off, and reports when
 * scrolling stops with the last item visible. It also has helpers that keep one divider or spacing
 * decoration at a time. The itemDecoration field holds that single decoration, and each helper
 * removes it before installing its own. Nested types provide a spacing decoration, a divider style
 * holder, a base scroll listener and holder, and an adapter base that routes creation and binding
 * to typed hooks.
 */
package com.prilaria.pdf.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaria.pdf.scanner.util.Logger;

public class LeRecyclerView extends RecyclerView {

    /**
     * When true, onTouchEvent reports each event as handled, so the list does not scroll or fling
     * from the touches it receives.
     */
    private boolean touchDisabled;
    private RecyclerView.ItemDecoration itemDecoration;

    public LeRecyclerView(Context context) {
        super(context);
        initView();
    }

    public LeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // 设置是否消费touch事件
    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    /**
     * 若已经设置touch被消费 则不执行RecyclerView内部的onTouch
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return touchDisabled || super.onTouchEvent(e);
    }

    private void initView() {
        // Every constructor installs a vertical LinearLayoutManager. Callers can replace it
        // afterwards with setLayoutManager.
        initLayoutManager();
        setFocusableInTouchMode(true);

        RecyclerView.ItemAnimator animator = getItemAnimator();
        // With change animations off, notifyItemChanged rebinds the item in place instead of
        // cross-fading the old and new holders.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);    //取消动画
        }

        addOnScrollListener(new LeRecyclerView.IdleScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 0: 停止滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // The cast needs a LinearLayoutManager or a subclass such as
                    // GridLayoutManager. Any other manager would throw here when scrolling stops.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // With 20 items, reaching idle while position 19 is visible calls onIdle. With
                    // 0 items, findLastVisibleItemPosition returns NO_POSITION (-1), which equals
                    // 0 - 1, so the test also passes on an empty list.
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        Logger.debug("LeRecyclerView", "RecyclerView is idle now.In bottom.");
                        onIdle();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * 设置纵向布局
     */
    public void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 纵向
        setLayoutManager(layoutManager);
    }

    /**
     * 移除分割线
     */
    public void removeDivider() {
        if (null != itemDecoration) {
            removeItemDecoration(itemDecoration);
        }
    }

    /**
     * 设置分割线
     *
     * @param id 分割线颜色
     */
    public void setDivider(int id) {
        // id is a color resource id and is resolved here. The result is a 1-pixel line with no
        // side margins, drawn through addDivider.
        int color = getResources().getColor(id);
        addDivider(color, 1, 0, 0);
    }


    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private boolean fullInset;

        public SpaceItemDecoration(int spacing) {
            this(spacing, false);
        }

        public SpaceItemDecoration(int spacing, boolean fullInset) {
            this.spacing = spacing;
            this.fullInset = fullInset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing 8, fullInset gives 8 on all four sides, so neighbouring items end up 16
            // apart; otherwise only the right side gets 8.
            if (fullInset) {
                outRect.set(spacing, spacing, spacing, spacing);
            } else {
                outRect.set(0, 0, spacing, 0);
            }
        }
    }

    public void setHorizontalDivider(int padding) {
        removeDivider();

        itemDecoration = new SpaceItemDecoration(padding);
        addItemDecoration(itemDecoration);
    }

    /**
     * Settings read by setDivider(DividerStyle). color is a color resource id rather than a color
     * value, width is the stroke width in pixels, and the paddings shorten each line from the left
     * and right.
     */
    public static class DividerStyle {
        public int color;  //颜色
        /**
         * When false, the last on-screen child gets no line.
         */
        public boolean drawLast;
        /**
         * When true, the last line drawn ignores the paddings and spans the child's full width.
         */
        public boolean fullWidthLast;
        public int width;  //分割线宽度
        public int leftPadding;
        public int rightPadding;
    }

    /**
     * 设置分割线
     *
     * @param style 分割线样式
     */
    public void setDivider(LeRecyclerView.DividerStyle style) {
        if (null == style) {
            removeDivider();
            return;
        }

        // Color and width are copied into the paint now, but the flags and paddings are read from
        // style on every draw. Later edits to those fields therefore show at the next redraw.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(style.color));
        paint.setStrokeWidth(style.width);
        removeDivider();
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                // Children are the views currently attached, not adapter positions, so "last"
                // means the last one laid out on screen. For example, 5 children with drawLast
                // false give count 4: lines go under children 0 to 3, and with fullWidthLast set,
                // child 3's line spans the full width.
                int count = style.drawLast ? parent.getChildCount() : parent.getChildCount() - 1;
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    if (style.fullWidthLast && (i == (count - 1))) {
                        c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
                    } else {
                        // Each line sits on the child's bottom edge. No item offset is reserved
                        // for it, because getItemOffsets keeps the default.
                        c.drawLine(view.getLeft() + style.leftPadding, view.getBottom(), view.getRight() - style.rightPadding, view.getBottom(), paint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        addItemDecoration(itemDecoration);
    }

    /**
     * color is an already resolved color value and width is a stroke in pixels. The margins inset
     * each line from the child's left and right edges.
     */
    public void addDivider(int color, int width, int marginLeft, int marginRight) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        removeDivider();
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                // Draws under every attached child except the last one; with zero or one child the
                // loop does not run.
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    View view = parent.getChildAt(i);
                    c.drawLine(view.getLeft() + marginLeft, view.getBottom(), view.getRight() - marginRight, view.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        addItemDecoration(itemDecoration);
    }

    /**
     * recycler view滚动到底部并停止时回调
     */

    public static abstract class IdleScrollListener extends RecyclerView.OnScrollListener {
        public void onIdle() {

        }
    }

    public static abstract class BaseViewHolder extends ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter base that forwards RecyclerView's untyped holder calls to onCreateHolder and
     * onBindHolder, both typed with VH.
     */
    public static abstract class LeAdapter<VH extends LeRecyclerView.BaseViewHolder> extends Adapter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // This is an unchecked cast, so every holder passed in must be of the VH type that
            // onCreateHolder returns.
            onBindHolder((VH) holder, position);
        }

        /**
         * Returns null by default, so a subclass has to override this to supply holders;
         * getItemCount likewise reports 0 unless it is overridden.
         */
        public VH onCreateHolder(ViewGroup parent, int viewType) {
            Logger.verbose("LeRecyclerView", "onCreateViewHolder, viteType=" + viewType);
            return null;
        }

        public void onBindHolder(VH holder, int position) {
            Logger.verbose("LeRecyclerView", "onBindViewHolder, position=" + position);
        }

        @Override
        public int getItemViewType(int position) {
            Logger.verbose("LeRecyclerView", "getItemViewType, position=" + position);
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            Logger.verbose("LeRecyclerView", "getItemCount");
            return 0;
        }
    }

}

/*
 * Title bar built from an inflated layout holding a toolbar, back icon, title and a menu row.
 * setSpinner turns the title into a drop-down: each title click builds a fresh popup that lists
 * menuItems and marks selectedIndex. A tap on an entry records the index, notifies the listener
 * and closes the popup. Views added to the menu row get increasing ids and are kept in menuViews.
 */
package com.prilaria.pdf.scanner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.prilaria.pdf.scanner.util.Logger;

public class TopBar extends RelativeLayout {
    private final String tag = getClass().getSimpleName();
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView backIcon;
    private LinearLayout menuContainer;
    private String[] menuItems;  //item选项，包含顶部的spinner和弹出菜单的菜单item
    private PopupWindow popupWindow;
    private int selectedIndex = 0;  //默认第一个
    /**
     * Also gates selection: without a listener, a popup tap closes the popup but leaves
     * selectedIndex unchanged.
     */
    private OnMenuItemClickListener menuItemClickListener;
    private SparseArray<View> menuViews = new SparseArray<>();
    private int viewIdCounter = 0;  //菜单视图ID,用于标记指定视图

    public interface OnMenuItemClickListener {
        void onItemSelected(int index);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches layout_topbar's views directly to the bar, so
        // the lookups below search them.
        View containerView = inflater.inflate(R.layout.layout_topbar, this);

        toolbar = containerView.findViewById(R.id.toolbar);
        backIcon = containerView.findViewById(R.id.iv_back);
        titleView = containerView.findViewById(R.id.tv_title);
        menuContainer = containerView.findViewById(R.id.menu);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 获取弹出窗口内容视图
     */
    private View getPopupWindowContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.topbar_popup, null);
        LinearLayout menuRoot = view.findViewById(R.id.ll_menu_item);

        // A new content view is built on every show, so the highlight always reflects the current
        // selectedIndex and menuItems. Only the selected entry gets an explicit text color; the
        // others keep the TextView default.
        for (int i = 0; i < menuItems.length; i++) {
            TextView menu = new TextView(getContext());
            menu.setText(menuItems[i]);
            menu.setPadding(DensityUtil.dpToPx(21), DensityUtil.dpToPx(14), DensityUtil.dpToPx(21), DensityUtil.dpToPx(14));
            menu.setTextSize(18);
            menu.setBackgroundResource(R.drawable.bg_ripple);
            if (selectedIndex == i)
                menu.setTextColor(Color.parseColor("#FF333333"));
            final int index = i;
            menu.setOnClickListener(v -> onPopupItemSelected(index, v));
            menuRoot.addView(menu);
        }

        return view;
    }


    /**
     * 菜单点击事件
     */
    private void onPopupItemSelected(int index, View view) {
        // selectedIndex changes only when a listener is set; the popup is dismissed either way.
        if (menuItemClickListener != null) {
            this.selectedIndex = index;
            menuItemClickListener.onItemSelected(index);
        }
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * 设置菜单点击监听
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * 设置返回按钮
     */
    public void setBackButton(int resId, OnClickListener click) {
        // Resource 0 hides the icon and gives the title a 16dp left margin; any other id shows the
        // icon and sets the margin to 0. The title's layout params are cast to
        // LinearLayout.LayoutParams, so its parent in the layout must be a LinearLayout.
        if (resId == 0) {
            backIcon.setVisibility(GONE);
            LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            mlp.leftMargin = DensityUtil.dpToPx(16);
            titleView.setLayoutParams(mlp);
        } else {
            backIcon.setVisibility(VISIBLE);
            LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            mlp.leftMargin = 0;
            titleView.setLayoutParams(mlp);
        }
        // Runs in both branches, so with 0 the image is cleared and the click listener is still
        // set on the hidden view.
        backIcon.setImageResource(resId);
        backIcon.setOnClickListener(click);
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 设置标题
     */
    public void setTitle(int titleId) {
        setTitle(getContext().getResources().getString(titleId));
    }

    /**
     * 设置标题的字体大小
     */
    public void setTitleFontSize(int px) {
        // TextView.setTextSize(float) reads the value as sp, scaled by the user's font setting.
        titleView.setTextSize(px);
    }

    /**
     * 设置标题字体加粗
     */
    public void setTitleTextBold(boolean bold) {
        TextPaint paint = titleView.getPaint();
        paint.setFakeBoldText(bold);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * 配置顶部的spinner选项的数据
     */
    public void setSpinner(String[] spinners) {
        this.menuItems = spinners;

        // An empty array is still stored in menuItems, but it adds no arrow and no click handler,
        // so no popup can open.
        if (menuItems.length == 0)
            return;

        //加入下拉三角形
        Drawable right = getResources().getDrawable(R.drawable.abc_ic_more_choose);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, right, null);
        titleView.setOnClickListener(view -> onTitleClick(view));
    }

    /**
     * 顶部标题点击事件
     */
    private void onTitleClick(View view) {
        showPopupWindow();
    }

    /**
     * 显示下拉窗口
     */
    private void showPopupWindow() {
        View contentView = getPopupWindowContentView();

        // Ten or more entries get a fixed 453dp height, while nine or fewer wrap their content.
        // The last argument makes the popup focusable.
        if (menuItems.length > 9)
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(453), true);
        else
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);  //测量
        int xOff = titleView.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        // Anchored under the title, shifted 5dp left and moved up by the title_height dimension
        // minus 12dp.
        popupWindow.showAsDropDown(titleView, DensityUtil.dpToPx(-5), -getResources().getDimensionPixelSize(R.dimen.title_height) + DensityUtil.dpToPx(12));
    }

    /**
     * 添加图标菜单
     */
    public int addIconMenuItem(int menuIconId, OnClickListener onClickListener) {
        // Each icon sits centered in a 44dp-wide cell that fills the menu row's height.
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(44), LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout menuLayout = new RelativeLayout(getContext());
        menuLayout.setLayoutParams(menuParams);

        ImageView icon = new ImageView(getContext());
        Drawable drawable = getContext().getResources().getDrawable(menuIconId);
        // A StateListDrawable becomes the background, so its states drive the icon's look. Any
        // other drawable is set as the image with a circular ripple behind it.
        if (drawable instanceof StateListDrawable) {
            Logger.debug(tag, "drawable: StateListDrawable");
            icon.setBackgroundResource(menuIconId);
        } else {
            Logger.debug(tag, "drawable: ripple ");
            icon.setImageResource(menuIconId);
            icon.setBackgroundResource(R.drawable.bg_ripple_circle);
        }

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuLayout.addView(icon, iconParams);

        return addMenuView(menuLayout, onClickListener);
    }

    /**
     * 添加菜单视图
     */
    public int addMenuView(View menuView, OnClickListener onClickListener) {
        // Ids start at 1 and rise by one per view, so the first call returns 1 and the second
        // returns 2. The returned id is also set on the view and used as its menuViews key.
        viewIdCounter++;
        menuView.setId(viewIdCounter);
        menuViews.put(viewIdCounter, menuView);
        menuContainer.addView(menuView);
        menuView.setOnClickListener(onClickListener);
        return viewIdCounter;
    }

    public void clearMenuViews() {
        // Only the row is emptied: menuViews and viewIdCounter keep their contents, so the next id
        // continues from the last one.
        menuContainer.removeAllViews();
    }
}

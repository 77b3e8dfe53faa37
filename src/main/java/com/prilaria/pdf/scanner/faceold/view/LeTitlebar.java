/*
 * Builds a horizontal title bar in code: a 48dp square back button, a white centred title that
 * takes the remaining width, and a 48dp square settings button. The three child views are public
 * fields, and the setters only change their text, icon, size or visibility. The two buttons get
 * fixed ids, so click handlers can find them through findViewById.
 */
package com.prilaria.pdf.scanner.faceold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.DensityUtil;

/**
 * The face flow's title bar: a back button, the title and a settings button.
 */
public class LeTitlebar extends LinearLayout {

    public ImageView mBackView;
    public TextView mTextView;
    public ImageView mSettingView;

    public LeTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48dp converted to pixels once and used for the bar's child height and both button
        // widths.
        int size = DensityUtil.dpToPx(48f);
        mBackView = new ImageView(context);
        mBackView.setId(R.id.iv_back);
        mBackView.setImageResource(R.drawable.ic_back);
        mBackView.setScaleType(ImageView.ScaleType.CENTER);
        addView(mBackView, new LayoutParams(size, size));
        mTextView = new TextView(context);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the title fill whatever space the two buttons leave.
        addView(mTextView, new LayoutParams(0, size, 1));
        mSettingView = new ImageView(context);
        mSettingView.setId(R.id.title_settings);
        mSettingView.setScaleType(ImageView.ScaleType.CENTER);
        addView(mSettingView, new LayoutParams(size, size));
    }

    public void setTitle(int titleId) {
        mTextView.setText(titleId);
    }

    public void setTitle(CharSequence title) {
        mTextView.setText(title);
    }

    public void showTitlebar(boolean visible) {
        setVisible(visible);
    }

    public void setVisible(boolean visible) {
        // GONE hides the whole bar and frees its space in the parent layout.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSettingDrawable(int iconRes) {
        mSettingView.setImageResource(iconRes);
    }

    public void setSettingVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's 48dp slot, so the title stays centred when
        // either button is hidden.
        mSettingView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showBackButton(boolean visible) {
        mBackView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTitleSize(int sp) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }
}

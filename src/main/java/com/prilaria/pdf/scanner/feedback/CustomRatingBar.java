/*
 * Lays out a horizontal row of checkable star boxes for picking a rating. The constructor reads
 * counts, size, margin, taper and drawable from XML attributes. Every count change tears down and
 * recreates all boxes through rebuildStars. Each box's click listener stores its index plus one as
 * the selection, rechecks the whole row and informs the registered listener.
 */
package com.prilaria.pdf.scanner.feedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.ResIds;
import com.prilaria.pdf.scanner.util.AppUtils;

public class CustomRatingBar extends LinearLayout {
    private boolean enabled;
    private int countNum;
    private int countSelected;
    private boolean tapered;
    private float starSize;
    private float starMargin;
    private int starDrawable;
    private CustomRatingBar.OnRatingChangeListener listener;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults when an attribute is absent are five stars, none selected, disabled, untapered,
        // zero size and margin, and -1 as the marker for the built-in star drawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResIds.Styleable.CommonRatingBar);
        this.countNum = typedArray.getInt(4, 5);
        this.countSelected = typedArray.getInt(1, 0);
        this.enabled = typedArray.getBoolean(0, false);
        this.tapered = typedArray.getBoolean(2, false);
        this.starSize = typedArray.getDimension(6, AppUtils.dpToPx(context, 0.0F));
        this.starMargin = typedArray.getDimension(3, AppUtils.dpToPx(context, 0.0F));
        this.starDrawable = typedArray.getResourceId(5, -1);
        typedArray.recycle();
        this.rebuildStars();
    }

    public int getCountNum() {
        return this.countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
        this.rebuildStars();
    }

    public int getCountSelected() {
        return this.countSelected;
    }

    /**
     * A value above countNum is ignored and the old rating stays. Otherwise every box is recreated
     * with the new checked state.
     */
    public void setCountSelected(int countSelected) {
        if (countSelected <= this.countNum) {
            this.countSelected = countSelected;
            this.rebuildStars();
        }
    }

    private void rebuildStars() {
        // Clearing first leaves only the new boxes as children, so getChildAt(i) in the click
        // handler maps exactly to star i.
        this.removeAllViews();

        for (int i = 0; i < this.countNum; ++i) {
            CheckBox box = new CheckBox(this.getContext());
            LinearLayout.LayoutParams params = null;
            if (this.starSize == 0.0F) {
                // WRAP_CONTENT is used when no star size is given.
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams((int) this.starSize, (int) this.starSize);
            }

            // Only odd counts with a star size taper, with stars shrinking toward both ends. For 5
            // stars the divisor is 3, which gives ratios 1/3, 2/3, 1, 2/3, 1/3.
            if (this.tapered && this.countNum % 2 != 0 && this.starSize != 0.0F) {
                Log.e("xxx", params.width + "");
                int sideLength = i <= this.countNum / 2 ? i : this.countNum - 1 - i;
                float ratio = (float) (sideLength + 1) / (this.countNum / 2 + 1);
                // With a 90px size and five stars, the widths come out as 30, 60, 90, 60 and 30,
                // and the height copies the width to keep each star square.
                params.width = (int) (params.width * ratio);
                params.height = params.width;
            }

            params.gravity = Gravity.CENTER_VERTICAL;
            // Inner stars get a margin on both sides and the end stars only on their inner side.
            // Adjacent stars therefore sit two margins apart with no outer margin. A single star
            // gets only a right margin.
            if (i != 0 && i != this.countNum - 1) {
                params.leftMargin = (int) this.starMargin;
                params.rightMargin = (int) this.starMargin;
            } else if (i == 0) {
                params.rightMargin = (int) this.starMargin;
            } else if (i == this.countNum - 1) {
                params.leftMargin = (int) this.starMargin;
            }

            this.addView(box, params);
            box.setButtonDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
            // The first pass replaces the -1 marker with the default selector, and the field keeps
            // that value for later rebuilds.
            if (this.starDrawable == -1) {
                this.starDrawable = R.drawable.comment_ratingbar_selector;
            }

            box.setBackgroundResource(this.starDrawable);
            if (i + 1 <= this.countSelected) {
                box.setChecked(true);
            }

            // A disabled box ignores taps, so with the default of false the bar only displays a
            // rating.
            box.setEnabled(this.enabled);
            box.setOnClickListener(new CustomRatingBar.StarClickListener(i));
        }

    }

    public CustomRatingBar.OnRatingChangeListener getOnRatingChangeListener() {
        return this.listener;
    }

    public void setOnRatingChangeListener(CustomRatingBar.OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private class StarClickListener implements OnClickListener {
        int position;

        public StarClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            // Tapping the current top star keeps the same rating, so a tap never clears the rating
            // back to zero.
            CustomRatingBar.this.countSelected = this.position + 1;

            // A CheckBox toggles itself before this listener runs, so every box is set explicitly.
            // Otherwise, tapping an already checked star would leave it unchecked.
            for (int i = 0; i < CustomRatingBar.this.countNum; ++i) {
                CheckBox checkBox = (CheckBox) CustomRatingBar.this.getChildAt(i);
                if (i <= this.position) {
                    checkBox.setChecked(true);
                } else if (i > this.position) {
                    checkBox.setChecked(false);
                }
            }

            if (CustomRatingBar.this.listener != null) {
                CustomRatingBar.this.listener.onRatingChanged(CustomRatingBar.this.countSelected);
            }

        }
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int countSelected);
    }
}

/*
 * RecyclerView whose height is at most 330dp, so a long OCR result scrolls inside the dialog.
 */
package com.prilaria.pdf.scanner.OCR;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class OCRRecyclerView extends RecyclerView {
   public OCRRecyclerView(Context context) {
      super(context, null);
   }
   public OCRRecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   @Override
   protected void onMeasure(int widthSpec, int heightSpec) {
      // Caps the height at 330dp
      if (getContext() != null) {
         // Replaces the parent's height spec; AT_MOST still lets a short list shrink to its
         // content.
         heightSpec = MeasureSpec.makeMeasureSpec(dpToPx(330), MeasureSpec.AT_MOST);
      }
      super.onMeasure(widthSpec, heightSpec);
   }

   public int dpToPx(float dp) {
      // Rounds to the nearest pixel: at density 2.75, 330dp gives 907.5 + 0.5, which is 908 after
      // truncation.
      return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
   }
}

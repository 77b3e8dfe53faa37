/*
 * RecyclerView adapter that shows recognized text blocks, each with a 1-based number, in the
 * item_ocr layout. setItems replaces the list and logs an analytics event. For results from the
 * Google path, it waits one second and then reports how many lines the most recently bound item's
 * text wraps to. For other results, it logs the item count.
 */
package com.prilaria.pdf.scanner.OCR;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OCRAdapter extends RecyclerView.Adapter {



   /**
    * Whichever holder bound last, which is not always position 0 when there are several items;
    * reportLineCount reads its TextView.
    */
   private RecyclerView.ViewHolder lastBoundHolder;
   /**
    * setItems stores the list it is given without copying it, so the caller's later changes show
    * up here.
    */
   public List<String> items = new ArrayList<>();

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return inflateHolder(parent, viewType);
      }

      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
         bindHolder((ViewHolder) holder, position);
      }

   public void setItems(boolean google, List<String> strings) {
      this.items = strings;
      notifyDataSetChanged();
      if(google) {
         // Waits a second so the text is laid out before its lines are counted
         Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::reportLineCount);
      } else {
         if (OcrTask.getCurrentSource() == OcrTask.cameraSource) {
            Analytics.getInstance().logEvent("cemera_ocr_show", new AnalyticsEvent("cemera_ocr_show", strings.size()));
         } else {
            Analytics.getInstance().logEvent("editor_ocr_show", new AnalyticsEvent("editor_ocr_show", strings.size()));
         }
      }
   }

   /**
    * Reports 0 when no holder has been bound yet or reading the view throws.
    */
   private void reportLineCount(Long tick) {
      int lineCount = 0;
      if(lastBoundHolder != null) {
         try {
            TextView textView = lastBoundHolder.itemView.findViewById(R.id.ocr_data);
            if (textView != null) {
               lineCount = textView.getLineCount();
            }
         } catch (Exception e) {
            Logger.error("OCRAdatper", e);
         }
      }
      Logger.debug("OCRAdatper", "OCR 扫描行数：" + lineCount);
      if (OcrTask.getCurrentSource() == OcrTask.cameraSource) {
         Analytics.getInstance().logEvent("cemera_googleocr_show", new AnalyticsEvent("cemera_googleocr_show", lineCount));
      } else {
         Analytics.getInstance().logEvent("editor_googleocr_show", new AnalyticsEvent("editor_googleocr_show", lineCount));
      }

   }

   public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
      View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ocr, parent, false);
      ViewHolder viewHolder = new ViewHolder(rootView);
      // Fills the @BindView fields through the generated OCRAdapter$ViewHolder_ViewBinding.
      ButterKnife.bind(viewHolder, rootView);
      return viewHolder;
   }

   public void bindHolder(ViewHolder holder, int position) {
      holder.bindData(items.get(position));
      // Updated on every bind, including rebinds during scrolling, so the line count follows the
      // last bound item.
      this.lastBoundHolder = holder;
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   class ViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.ocr_data)
      TextView dataTextView;

      @BindView(R.id.ocr_position)
      TextView positionTextView;

      public ViewHolder(View itemView) {
         super(itemView);
      }

      public void bindData(String data) {
         // Shown number is 1-based, so the item at position 0 displays "1".
         positionTextView.setText(String.valueOf(getAdapterPosition() + 1));
         dataTextView.setText(data);
      }
   }
}

/*
 * Dialog that lists OCR results and offers Cancel and Copy buttons. The constructor inflates
 * view_ocr once and wires its OCRAdapter. showResults then fills the adapter and shows the dialog.
 * Each button closes the dialog and logs an analytics event, whose name depends on googleMode and
 * on OcrTask's current source; Copy also puts the stored results on the clipboard. Both showing
 * and closing are skipped when the context is an Activity that is finishing or destroyed.
 */
package com.prilaria.pdf.scanner.OCR;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.util.ClipboardUtil;
import com.prilaria.pdf.scanner.util.ToastOptions;
import com.prilaria.pdf.scanner.util.ToastUtil;

import java.util.List;

public class OcrResultDialog implements View.OnClickListener{

    private View rootView;
    private Dialog dialog;
    private OCRAdapter adapter;
    /**
     * Last list passed to showResults; this is the list Copy sends to the clipboard.
     */
    private List<String> results;
    private Context context;
    /**
     * Picks the analytics event names here and tells the adapter whether to report line counts.
     */
    private boolean googleMode;

    public OcrResultDialog(Context context){
        this.context=context;
        rootView=LayoutInflater.from(context)
                .inflate(R.layout.view_ocr,null,false);
        dialog =new Dialog(context,R.style.SettingDialogTheme);
        dialog.setContentView(rootView);
        rootView.findViewById(R.id.ocr_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.ocr_copy).setOnClickListener(this);
        RecyclerView resultsView=rootView.findViewById(R.id.ocr_recycler_view);
        adapter = new OCRAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        resultsView.setAdapter(adapter);
        resultsView.setLayoutManager(linearLayoutManager);
    }

    public void setGoogleMode(boolean googleMode) {
        this.googleMode = googleMode;
    }

    @Override
    public void onClick(View v) {
        // Only ocr_cancel and ocr_copy have this listener, so every other click is Copy.
        if(v.getId()==R.id.ocr_cancel){
            dismiss();
            if(googleMode) {
                if(OcrTask.getCurrentSource() == OcrTask.cameraSource) {
                    Analytics.getInstance().logEvent("cemera_googleocr_cancel");
                } else {
                    Analytics.getInstance().logEvent("editor_googleocr_cancel");
                }
            } else {
                if(OcrTask.getCurrentSource() == OcrTask.cameraSource) {
                    Analytics.getInstance().logEvent("cemera_ocr_cancel");
                } else {
                    Analytics.getInstance().logEvent("editor_ocr_cancel");
                }
            }
        } else{
            ClipboardUtil.copy(results);
            ToastUtil.show(context,R.string.ocr_copy_success,new ToastOptions.Builder().setGravity(Gravity.CENTER).build());
            dismiss();
            if(googleMode) {
                if(OcrTask.getCurrentSource() == OcrTask.cameraSource) {
                    Analytics.getInstance().logEvent("cemera_googleocr_copy");
                } else {
                    Analytics.getInstance().logEvent("editor_googleocr_copy");
                }
            } else {
                if(OcrTask.getCurrentSource() == OcrTask.cameraSource) {
                    Analytics.getInstance().logEvent("cemera_ocr_copy");
                } else {
                    Analytics.getInstance().logEvent("editor_ocr_copy");
                }
            }
        }
    }

    public void showResults(List<String> results){
        this.results=results;
        // The adapter is updated even when the checks below stop the dialog from showing.
        adapter.setItems(googleMode, results);
        if (context == null) {
            return;
        }
        // isDestroyed is checked only on API 17 and above, where it exists; on older versions only
        // isFinishing guards show().
        if ((context instanceof Activity) &&
                (((Activity)context).isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity)context).isDestroyed())) {
            return;
        }
        dialog.show();
    }


    public void dismiss(){
        if (context == null) {
            return;
        }
        if ((context instanceof Activity) &&
                (((Activity)context).isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity)context).isDestroyed())) {
            return;
        }
        // Uses cancel rather than dismiss; no cancel listener is set on this dialog here.
        dialog.cancel();
    }
}

/*
 * Builds its row list once in the constructor from the selected flag of each PdfManager page size.
 * The dialog registers itself as the adapter's listener and passes each selection on to an
 * optional outer listener before it closes.
 */
package com.prilaria.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.pdf.PdfPageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists PdfManager.pageSizes in their order with the current one checked. A tap sets that size
 * (in PageSizeAdapter), tells the listener and closes the dialog.
 */
public class SizeDialog extends Dialog implements PageSizeAdapter.PageSizeListener {

    /**
     * Optional; when it is null, a selection only closes the dialog.
     */
    private PageSizeAdapter.PageSizeListener listener;

    public SizeDialog(Context context) {
        super(context, R.style.SettingDialogTheme);
        setContentView(R.layout.dialog_page_size);

        List<PageSize> items = new ArrayList<>();
        for (PdfPageSize size : PdfManager.pageSizes) {
            // Each icon is fixed here, so the checked row shows the state at construction and not
            // later changes.
            items.add(new PageSize(size.getDescription(), size.selected
                    ? android.R.drawable.radiobutton_on_background : android.R.drawable.radiobutton_off_background));
        }
        PageSizeAdapter adapter = new PageSizeAdapter(items, this);
        adapter.setPageSizeListener(this);
        ((RecyclerView) findViewById(R.id.rv_page_size)).setAdapter(adapter);
    }

    public void setPageSizeListener(PageSizeAdapter.PageSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSizeSelected(int index) {
        if (listener != null) {
            listener.onPageSizeSelected(index);
        }
        // Runs whether or not a listener is set.
        dismiss();
    }
}

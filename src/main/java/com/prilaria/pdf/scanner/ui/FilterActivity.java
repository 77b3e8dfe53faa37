/*
 * Hosts the filter screen for one Doc passed in the intent and fills the filter_content container
 * with a FilterFragment. The title bar gets back and done buttons, and onClick handles both. Done
 * logs the chosen filter and asks the fragment to save it, at most once per activity instance.
 * Back logs an event and closes the screen.
 */
package com.prilaria.pdf.scanner.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.filter.FilterFragment;
import com.prilaria.pdf.scanner.filter.FilterItem;
import com.prilaria.pdf.scanner.util.Logger;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set on the first done press so that later presses neither log nor save again. Nothing resets
     * it.
     */
    boolean confirmed = false;
    private int doneViewId;
    private FilterFragment filterFragment;
    private Doc doc;
    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);
        doc = getIntent().getParcelableExtra("doc");
        fromMain = getIntent().getBooleanExtra("from_main", false);
        // Without a doc there is nothing to filter, so the activity closes before any fragment or
        // title button is created.
        if (null == doc) {
            finish();
            return;
        }
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first to avoid adding a second copy.
        filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_content);

        if (null == filterFragment) {
            filterFragment = FilterFragment.newInstanceFromDoc(doc, fromMain);
            getSupportFragmentManager().beginTransaction().add(R.id.filter_content, filterFragment).commit();
        }

        addTitleAction(R.drawable.abc_ic_back, this);
        // The id of the generated done button is kept because onClick compares against it.
        doneViewId = addTitleButton(R.drawable.selector_ic_ok, this);
        setTitle("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == doneViewId) {
            Logger.debug(tag, "btnDoneId");
            if (null != filterFragment && !confirmed) {
                FilterItem item = filterFragment.getCurrentFilter();
                // The event value is the current filter's title in lower case.
                Analytics.getInstance().logEvent("cemera_single_filtersure", new AnalyticsEvent("cemera_single_filtersure", item.title.toLowerCase()));
                confirmed = true;
                filterFragment.saveFilter();
            }
        } else if (v.getId() == R.id.iv_back) {
            Analytics.getInstance().logEvent("cemera_single_filterback");
            finish();
        }
    }

}

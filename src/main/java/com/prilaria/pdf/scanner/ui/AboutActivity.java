/*
 * Shows the about screen with a back action in the title bar, a bold size-26 title, and a version
 * line made by formatting the version string resource with a fixed version number.
 */
package com.prilaria.pdf.scanner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseActivity;

public class AboutActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The back action just finishes this activity.
        addTitleAction(R.drawable.abc_ic_back, this::onBackClicked);

        setTitle(getResources().getString(R.string.about));
        setTitleFontSize(26);
        setTitleTextBold(true);

        TextView versionTextView = findViewById(R.id.version);
        String versionMessage = String.format(getResources().getString(R.string.version), "1.11.4");
        versionTextView.setText(versionMessage);
    }

    private void onBackClicked(View view) {
        finish();
    }
}

/*
 * Activity that only records the "type" int extra it was started with; launch starts it for a
 * result, using the same number as both extra and request code.
 */
package com.prilaria.pdf.scanner.OCR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

public class VideoActivity extends AppCompatActivity {

    private int requestType;

    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the extra is absent.
            requestType = intent.getIntExtra("type", -1);
        }
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("type", requestCode);
        // The request code comes back in onActivityResult of the calling activity, and onCreate
        // reads the same value as "type".
        activity.startActivityForResult(intent, requestCode);
    }
}

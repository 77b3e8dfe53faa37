package com.prilaria.pdf.scanner.oldify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilaria.pdf.scanner.faceold.camera.CameraActivity;

/**
 * Entry of the face-aging flow from the home screen: hands off to its camera and finishes with it.
 */
public class OldDialogActivity extends Activity {

    private static final int REQUEST_OLD_FACE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Face type 5 is the older-face effect, with one face.
        CameraActivity.start(this, 5, 1, REQUEST_OLD_FACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}

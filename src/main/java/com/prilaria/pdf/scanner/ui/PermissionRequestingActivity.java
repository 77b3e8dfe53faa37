/*
 * Requests the permissions named in the "permissions" intent extra, hands the results to
 * PermissionUtil and then closes itself. On Android M and later the system dialog runs under
 * request code 1. Below M every permission is reported as granted at once. An empty or missing
 * list closes the activity without reporting anything.
 */
package com.prilaria.pdf.scanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.prilaria.pdf.scanner.util.PermissionUtil;

public class PermissionRequestingActivity extends Activity {

    private String[] requestedPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        requestedPermissions = intent.getStringArrayExtra("permissions");

        // With nothing to request, the activity closes without calling PermissionUtil.
        if (requestedPermissions == null || requestedPermissions.length == 0) {
            // Invalid permissions
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 1 is the only code onRequestPermissionsResult reports on.
            requestPermissions(requestedPermissions, 1);
        } else {
            // Below Android M permissions are granted at install time
            int[] grantResults = new int[requestedPermissions.length];
            for (int i = 0; i < requestedPermissions.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            PermissionUtil.onRequestPermissionsResult(this, requestedPermissions, grantResults);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Empty arrays, as when the request is interrupted, are not reported. The activity
            // finishes in every case.
            if (permissions.length > 0 && grantResults.length > 0)
                PermissionUtil.onRequestPermissionsResult(this, permissions, grantResults);
        }
        finish();
    }
}

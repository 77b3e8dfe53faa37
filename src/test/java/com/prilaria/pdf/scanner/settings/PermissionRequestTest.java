/*
 * Tests PermissionUtil.requestPermissions on a fragment. If the permission is missing, it starts
 * PermissionRequestingActivity, which asks the system and passes the grant results back to the
 * callback, and a denial also shows the "permission_deny" toast. If the permission is already
 * held, the callback runs at once and no screen starts. Each request is made from a fresh fragment
 * on a fresh host activity, and the callback stores its grant results in the shared slot.
 */
package com.prilaria.pdf.scanner.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.ui.PermissionRequestingActivity;
import com.prilaria.pdf.scanner.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * One-slot holder so the callback lambda can store the latest grantResults. A lambda cannot
     * assign a local variable.
     */
    private final int[][] results = new int[1][];

    /**
     * commitNow attaches the fragment synchronously, so getActivity() is not null when the request
     * is made.
     */
    private Fragment fragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        return fragment;
    }

    /** Requests through the fragment and answers in the requesting activity. */
    private PermissionRequestingActivity requestAndAnswer(int answer) {
        Fragment fragment = fragment();
        // Empties the queue of started intents so the next check sees only this request's intent.
        shadowOf(LeApplication.getInstance()).clearNextStartedActivities();
        PermissionUtil.requestPermissions(fragment, CAMERA, (permissions, grantResults) -> results[0] = grantResults);
        Intent request = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // Resolves the intent through the package manager, so the intent only needs to resolve to
        // the requesting activity, whether or not it names the class.
        assertEquals(PermissionRequestingActivity.class.getName(), LeApplication.getInstance().getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);

        ActivityController<PermissionRequestingActivity> controller =
                Robolectric.buildActivity(PermissionRequestingActivity.class, request).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(CAMERA, asked.requestedPermissions);
        // Answers the recorded request with the given result, as the system would. The activity
        // must finish afterwards.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        assertTrue(controller.get().isFinishing());
        return controller.get();
    }

    @Test
    public void grantedCallsBackAndDeniedShowsTheToast() {
        LeApplication app = LeApplication.getInstance();
        // Starts denied so that each request goes through the requesting activity.
        // ShadowToast.reset clears toasts left by earlier tests.
        shadowOf(app).denyPermissions(CAMERA);
        ShadowToast.reset();

        requestAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(PackageManager.PERMISSION_GRANTED, results[0][0]);
        assertNull(ShadowToast.getLatestToast());

        requestAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(PackageManager.PERMISSION_DENIED, results[0][0]);
        assertEquals(app.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());

        // Already granted: the callback runs at once and no screen opens.
        shadowOf(app).grantPermissions(CAMERA);
        // Cleared so that the next assertion proves the callback ran during this call.
        results[0] = null;
        Fragment fragment = fragment();
        shadowOf(LeApplication.getInstance()).clearNextStartedActivities();
        PermissionUtil.requestPermissions(fragment, CAMERA, (permissions, grantResults) -> results[0] = grantResults);
        assertEquals(PackageManager.PERMISSION_GRANTED, results[0][0]);
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }
}

/*
 * Base class for the app's fragments. It reports visibility to subclasses through
 * onVisibilityChanged when resumed or stopped while the user-visible hint is set, and it logs
 * teardown callbacks. getHostActivity returns the activity only while it is attached, not
 * finishing and (from API 17) not destroyed. Result, finish and title calls go through it. The
 * startActivity overrides drop the request with a warning when the fragment has no activity.
 */
package com.prilaria.pdf.scanner.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prilaria.pdf.scanner.util.Logger;

public abstract class BaseFragment extends Fragment {
    protected final String tag = this.getClass().getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        firstStart = false;
        // Visibility is reported only when the user-visible hint is set, so fragments hidden
        // behind that hint get no callback here.
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }

        Logger.debug(tag, "onStop" + "--------");
    }

    private boolean firstStart = true;

    /**
     * Hook for subclasses; the default only logs the new state.
     */
    protected void onVisibilityChanged(boolean visible) {
        Logger.info(tag, "onVisibilityChanged " + visible);


    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(tag, "onDetach" + "--------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy" + "--------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(tag, "onDestroyView" + "--------");
    }

    public BaseFragment() {
        super();
    }

    protected final void setResultCode(int code) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.setResult(code);
        }
    }

    protected void finishActivity() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns null when the fragment is detached, the activity is finishing, or on API 17 and
     * later when it is destroyed; callers must handle null.
     */
    public Activity getHostActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return null;
            }
        }
        return activity;
    }

    public void setTitle(CharSequence sequence) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.setTitle(sequence);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // With no activity, the start is dropped and logged rather than passed to Fragment, which
        // cannot start activities while unattached.
        if (getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}

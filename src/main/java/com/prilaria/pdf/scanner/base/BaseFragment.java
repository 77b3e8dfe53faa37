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
    public void s() {
        super.s();
        firstStart = false;
        if (p()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void u() {
        super.u();
        if (p()) {
            onVisibilityChanged(false);
        }

        Logger.debug(tag, "onStop" + "--------");
    }

    private boolean firstStart = true;

    protected void onVisibilityChanged(boolean visible) {
        Logger.info(tag, "onVisibilityChanged " + visible);


    }

    @Override
    public void y() {
        super.y();
        Logger.debug(tag, "onDetach" + "--------");
    }

    @Override
    public void w() {
        super.w();
        Logger.debug(tag, "onDestroy" + "--------");
    }

    @Override
    public void v() {
        super.v();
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

    public Activity getHostActivity() {
        Activity activity = g();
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
    public void a(Intent intent) {
        if (g() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.a(intent);
    }

    @Override
    public void a(Intent intent, Bundle options) {
        if (g() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.a(intent, options);
    }

    @Override
    public void a(Intent intent, int requestCode) {
        if (g() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.a(intent, requestCode);
    }

    @Override
    public void a(Intent intent, int requestCode, Bundle options) {
        if (g() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.a(intent, requestCode, options);
    }
}

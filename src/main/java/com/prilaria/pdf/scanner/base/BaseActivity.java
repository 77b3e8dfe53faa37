/*
 * Base class for the app's activities. After every setContentView it finds the layout's title bar
 * and colors the status bar to match it, and the title helpers forward to that bar. Each instance
 * adds itself to a static list of live activities and registers a receiver guarded by a signature
 * permission. On the close-all broadcast, that receiver finishes any non-main activity and passes
 * the extras to the push handler in the main one. onDestroy undoes the list entry, the bar setup
 * and the receiver registration.
 */
package com.prilaria.pdf.scanner.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gyf.barlibrary.ImmersionBar;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.event.FirebasePushManager;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.view.TopBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    protected final String tag = this.getClass().getSimpleName();

    /**
     * Stays null until a layout with R.id.titlebar is set, and every title helper does nothing
     * while it is null.
     */
    private TopBar titleBar;

    public BaseActivity() {
    }

    protected TopBar getTitleBar() {
        return titleBar;
    }

    public void addTitleAction(int iconRes, View.OnClickListener clickListener) {
        if (titleBar != null) {
            titleBar.setBackButton(iconRes, clickListener);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleBar != null) {
            titleBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleFontSize(int size) {
        if (titleBar != null) {
            titleBar.setTitleFontSize(size);
        }
    }

    public void setTitleTextBold(boolean isTitleTextBold) {
        if (titleBar != null) {
            titleBar.setTitleTextBold(isTitleTextBold);
        }
    }

    /**
     * Returns -1 when there is no title bar; otherwise it returns TopBar's result.
     */
    public int addTitleButton(int iconRes, View.OnClickListener clickListener) {
        if (titleBar != null) {
            return titleBar.addIconMenuItem(iconRes, clickListener);
        }
        return -1;
    }

    public int addTitleView(View view, View.OnClickListener listener) {
        if (titleBar != null) {
            return titleBar.addMenuView(view, listener);
        }
        return -1;
    }

    public void clearTitleActions() {
        if (titleBar != null) {
            titleBar.clearMenuViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks destruction for isDestroyed on API levels below 17, where the framework method is
     * unavailable.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        // The receiver field is per instance, so each activity registers exactly one receiver in
        // onCreate.
        if (closeReceiver == null) {
            closeReceiver = new CloseAllReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("action_close_all_activitys_except_main");
            // Only senders holding the app's signature permission reach the receiver.
            registerReceiver(closeReceiver, iFilter, getPackageName() + ".permission.CLOSE_ALL", null);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Status bar setup must follow each setContentView, because the title bar lookup needs the
        // inflated layout.
        setupStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupStatusBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        setupStatusBar();
    }

    private ImmersionBar tintManager;

    private void setupStatusBar() {
        // On Lollipop and later, translucent bars are cleared and system bar backgrounds are drawn
        // by the window, so a solid status bar color can be applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        titleBar = findViewById(R.id.titlebar);
        if (titleBar != null) {
            tintManager = ImmersionBar.with(this);
            // On this one device model the primary color is used instead of the title bar color.
            if (isLgeG600k()) {
                tintManager.statusBarColor(com.prilaria.pdf.scanner.R.color.colorPrimary);
            } else {
                Drawable drawable = titleBar.getBackground();

                // Only a plain ColorDrawable background yields a color to copy; any other
                // background falls back to the primary color.
                if (drawable instanceof ColorDrawable) {
                    int color = ((ColorDrawable) drawable).getColor();

                    tintManager.statusBarColorInt(color).statusBarDarkFont(true, 0.5f);
                } else {
                    tintManager.statusBarColor(com.prilaria.pdf.scanner.R.color.colorPrimary);
                }
            }

            tintManager.init();
        }
    }

    private boolean isLgeG600k() {
        return "lge".equalsIgnoreCase(Build.BRAND) && "LGM-G600K".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * Static and public. Entries are added in onCreate and removed in onDestroy, so the list holds
     * each activity until it is destroyed.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    protected void setHomeButtonEnabled(boolean enabled) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so the fallback isDestroyed already reports true during
        // teardown.
        destroyed = true;
        super.onDestroy();
        activities.remove(this);
        if (tintManager != null) {
            tintManager.destroy();
        }
        if (closeReceiver != null) {
            // A failing unregister is logged and does not stop onDestroy.
            try {
                unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                Logger.error(tag, "onDestroy", e);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return destroyed;
    }

    public boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }

    private BroadcastReceiver closeReceiver;

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Recognizes the main activity by comparing class names, ignoring case.
     */
    class CloseAllReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BaseActivity.this.getClass().getName().equalsIgnoreCase(MainActivity.class.getName())) {
                Logger.debug(tag, "接收全局广播的activity：" + BaseActivity.this.getClass().getName());
                finish();
            } else {
                FirebasePushManager.getInstance().handleMessage(BaseActivity.this, intent.getExtras());
            }
        }

    }
}

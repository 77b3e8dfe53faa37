// Stand-in for ImmersionBar of com.gyf.barlibrary (not served): sets the window's status bar colour and font, pads a title bar.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new HashMap<>();

    private final Activity activity;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    private float statusBarAlpha;
    private View titleBarView;
    private boolean statusBarFlag = true;
    private boolean titleBarPadded;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /** One bar per activity, kept until destroy(). */
    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        return statusBarColorInt(activity.getResources().getColor(colorRes));
    }

    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /**
     * Where the system cannot draw dark status bar icons, the bar colour is darkened by statusAlpha
     * instead, so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        statusBarAlpha = isDarkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? statusAlpha : 0f;
        return this;
    }

    /**
     * The layout goes under the status bar and the view is padded by the status bar height;
     * statusBarFlag false leaves the status bar transparent over it.
     */
    public ImmersionBar titleBar(View view, boolean statusBarFlag) {
        titleBarView = view;
        this.statusBarFlag = statusBarFlag;
        return this;
    }

    public void init() {
        // Below Lollipop this stub leaves the window unchanged, while the library also works on
        // KitKat through a translucent status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // This stub sets only the status bar; the library's handling of the navigation bar is not
        // imitated.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = window.getDecorView().getSystemUiVisibility();
        if (titleBarView != null) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
        int color = statusBarFlag ? statusBarColor : Color.TRANSPARENT;
        window.setStatusBarColor(blend(color, Color.BLACK, statusBarAlpha));
        padTitleBar();
    }

    public void destroy() {
        BARS.remove(activity);
    }

    private void padTitleBar() {
        if (titleBarView == null || titleBarPadded) {
            return;
        }
        titleBarPadded = true;
        int height = statusBarHeight();
        ViewGroup.LayoutParams lp = titleBarView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            titleBarView.setLayoutParams(lp);
        }
        titleBarView.setPadding(titleBarView.getPaddingLeft(), titleBarView.getPaddingTop() + height,
                titleBarView.getPaddingRight(), titleBarView.getPaddingBottom());
    }

    private int statusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static int blend(int color, int other, float ratio) {
        float keep = 1f - ratio;
        int a = Math.round(Color.alpha(color) * keep + Color.alpha(other) * ratio);
        int r = Math.round(Color.red(color) * keep + Color.red(other) * ratio);
        int g = Math.round(Color.green(color) * keep + Color.green(other) * ratio);
        int b = Math.round(Color.blue(color) * keep + Color.blue(other) * ratio);
        return Color.argb(a, r, g, b);
    }
}

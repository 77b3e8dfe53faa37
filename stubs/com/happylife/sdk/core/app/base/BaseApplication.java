// Stand-in for the maker's SDK base application (not served): a plain Application.
package com.happylife.sdk.core.app.base;

import android.app.Application;

public class BaseApplication extends Application {
}

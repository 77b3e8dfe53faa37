/*
 * Base fragment that drops activity launches while its host activity is not alive and reports
 * visibility changes to subclasses. Each startActivity and startActivityForResult overload checks
 * safeActivity, which relies on ActivityUtil.isAlive, and logs a warning and returns instead of
 * calling super when it is null. onResume and onStop call onVisibilityChanged only while the
 * fragment's isVisible check holds, and onDestroyView calls clearCache after super.
 */
package com.prilaria.pdf.scanner.faceold.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.happylife.base.android.lib.common.util.ActivityUtil
import com.prilaria.pdf.scanner.util.Logger
import java.util.HashMap

/**
 * Fragment的基类， 全局使用Fragment的辅助方法
 */

abstract class BaseFragment : Fragment() {
    /**
     * The runtime class's simple name, so log lines name the concrete subclass and not
     * BaseFragment.
     */
    private val tag = this.javaClass.simpleName
    private var viewCache :HashMap<*,*>?=null
    //界面是否显示
    private var visible = false

    override fun onResume() {
        super.onResume()
        visible = false
        // isVisible is the Fragment check and is separate from the private visible field;
        // onVisibilityChanged(true) fires only when that check passes.
        if (isVisible) {
            onVisibilityChanged(true)
        }
    }

    override fun onStop() {
        super.onStop()
        if (isVisible) {
            onVisibilityChanged(false)
        }
        Logger.debug(tag, "onStop--------")
    }


    /**
     * This is null whenever ActivityUtil.isAlive rejects activity. The cast expects activity to be
     * an Activity.
     */
    val safeActivity: Activity?
        get() = if (ActivityUtil.isAlive(activity)) activity as Activity else null

    override fun startActivity(intent: Intent?) {
        // When the host is gone the intent is dropped with only a warning, and callers get no
        // exception.
        if (safeActivity == null) {
            Logger.warn(tag, "startActivity: activity is null")
            return
        }
        super.startActivity(intent)
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (safeActivity == null) {
            Logger.warn(tag, "startActivity: activity is null")
            return
        }
        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // Since nothing is started on this path, no result will come back for this requestCode.
        if (safeActivity == null) {
            Logger.warn(tag, "startActivityForResult: activity is null")
            return
        }
        super.startActivityForResult(intent, requestCode)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (safeActivity == null) {
            Logger.warn(tag, "startActivityForResult: activity is null")
            return
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    /**
     * 监听界面是否可见
     *
     * @param visible {boolean}
     */
    open fun onVisibilityChanged(visible: Boolean) {
        Logger.verbose(tag, "onVisibilityChanged: $visible")
    }

    fun finishActivity() {
        // Does nothing when safeActivity is null, so it can be called late in teardown.
        val activity = safeActivity
        activity?.finish()
    }
    open fun clearCache(){
        if (viewCache !=null){
            viewCache?.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, and subclasses that override clearCache are called from here.
        clearCache()
    }
}

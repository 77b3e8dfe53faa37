package com.prilaria.pdf.scanner.faceold.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.happylife.base.android.lib.common.util.ActivityUtil
import com.happylife.base.android.lib.common.util.LogUtil
import java.util.HashMap

/**
 * Fragment的基类， 全局使用Fragment的辅助方法
 */

abstract class BaseFragment : Fragment() {
    /**
     * This is the runtime subclass name, so logs show the concrete fragment.
     */
    private val tag = this.javaClass.simpleName
    private var viewCache :HashMap<*,*>?=null
    //界面是否显示
    private var visible = false

    override fun s() {
        super.s()
        visible = false
        if (p()) {
            onVisibilityChanged(true)
        }
    }

    override fun u() {
        super.u()
        if (p()) {
            onVisibilityChanged(false)
        }
        LogUtil.d(tag, "onStop--------")
    }


    /**
     * This is null whenever ActivityUtil.isAlive rejects g(). The cast expects g() to be an
     * Activity.
     */
    val safeActivity: Activity?
        get() = if (ActivityUtil.isAlive(g())) g() as Activity else null

    override fun startActivity(intent: Intent?) {
        // With no live activity the launch is only logged. The caller gets no exception and no
        // result.
        if (safeActivity == null) {
            LogUtil.w(tag, "startActivity: activity is null")
            return
        }
        super.startActivity(intent)
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (safeActivity == null) {
            LogUtil.w(tag, "startActivity: activity is null")
            return
        }
        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // When this is skipped, no onActivityResult follows for requestCode.
        if (safeActivity == null) {
            LogUtil.w(tag, "startActivityForResult: activity is null")
            return
        }
        super.startActivityForResult(intent, requestCode)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (safeActivity == null) {
            LogUtil.w(tag, "startActivityForResult: activity is null")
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
        LogUtil.v(tag, "onVisibilityChanged: $visible")
    }

    fun finishActivity() {
        val activity = safeActivity
        activity?.finish()
    }
    open fun clearCache(){
        if (viewCache !=null){
            viewCache?.clear()
        }
    }

    override fun v() {
        super.v()
        clearCache()
    }
}

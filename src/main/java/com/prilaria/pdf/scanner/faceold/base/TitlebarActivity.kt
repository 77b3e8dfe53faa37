/*
 * Base activity that attaches a title bar and an immersive status bar after every setContentView.
 * Each overload calls super first and then setupTitlebar, which sets window flags on API 21 and
 * up, finds the view R.id.title_bar once, colours the status bar with ImmersionBar and wires the
 * click listeners. The title and icon setters forward to titleBar and do nothing while it is null,
 * that is before setContentView or when the layout lacks that id. The ImmersionBar instance is
 * destroyed in onDestroy.
 */
package com.prilaria.pdf.scanner.faceold.base

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.gyf.barlibrary.ImmersionBar
import com.prilaria.pdf.scanner.R
import com.prilaria.pdf.scanner.faceold.view.LeTitlebar

/**
 * 带标题栏和沉浸式状态栏的 Activity 基类
 */
abstract class TitlebarActivity : AppCompatActivity() {


    /**
     * Stays null when isStatusBarEnabled returns false or no title bar was found; onDestroy uses a
     * safe call for that reason.
     */
    private var statusBar: ImmersionBar? = null

    @JvmField
    var titleBar: LeTitlebar? = null

    /**
     *外部可调用用于设置标题的方法
     * title {String/title resource id}
     */
    override fun setTitle(titleId: Int) {
        // super is not called, so the text goes only to the title bar, and calls made before
        // setContentView are lost.
        titleBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleBar?.setTitle(title)
    }


    /**
     *设置是否显示标题栏
     * visible: 是否显示
     */
    fun setTitlebarVisible(visible: Boolean) {
        titleBar?.showTitlebar(visible)
    }

    /**
     *设置标题栏右端按钮的图片
     * @param iconRes {resId}
     */
    fun setSettingIcon(iconRes: Int) {
        titleBar?.setSettingDrawable(iconRes)
    }

    override fun setContentView(layoutResID: Int) {
        // super must run first so the layout exists when setupTitlebar searches it.
        super.setContentView(layoutResID)
        setupTitlebar()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupTitlebar()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        setupTitlebar()
    }

    private fun setupTitlebar() {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            // clear translucent status and navigation flags:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // Lets the window draw the status bar background, which ImmersionBar colours later.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        val content = findViewById<View>(android.R.id.content)
        // bindTitlebar must run before the status bar setup and the click listeners because both
        // read titleBar.
        bindTitlebar(content)
        setupStatusBar()
        setTitlebarClickListeners()
    }

    private fun setTitlebarClickListeners() {
        if (titleBar != null) {
            // One shared listener sends taps on the text, back and setting views to handleClick.
            val listener = object : View.OnClickListener {
                override fun onClick(view: View) {
                    handleClick(view)
                }
            }
            titleBar?.mTextView?.setOnClickListener(listener)
            titleBar?.mBackView?.setOnClickListener(listener)
            titleBar?.mSettingView?.setOnClickListener(listener)
        }
    }

    /**
     * Only R.id.iv_back is handled here, by calling onBackPressed. The return value is always true
     * and the listener ignores it, so overrides can handle more ids and then call super.
     */
    open fun handleClick(view: View): Boolean {
        when (view.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
        }
        return true
    }

    private fun setupStatusBar() {
        // The local copy lets the non-null smart cast hold inside the block.
        val toolbar = titleBar
        if (isStatusBarEnabled() && toolbar != null) {
            statusBar = ImmersionBar.with(this)
                    .titleBar(toolbar, true)
                    .statusBarDarkFont(true)

            // On that LG model the colour resource is always used. On other devices a solid
            // ColorDrawable background supplies its exact colour, while any other background, or
            // none, falls back to colorPrimaryDark.
            if (isLgG600kDevice) {
                //LG G600K: 直接设置状态栏颜色
                statusBar?.statusBarColor(R.color.colorPrimaryDark)
            } else {
                val background = toolbar.background
                if (background is ColorDrawable) {
                    statusBar?.statusBarColorInt(background.color)
                } else {
                    statusBar?.statusBarColor(R.color.colorPrimaryDark)
                }
            }

            // Called last so that the colour chosen above is part of what it applies.
            statusBar?.init()
        }
    }

    /**
     * Subclasses return false to skip ImmersionBar entirely.
     */
    open fun isStatusBarEnabled(): Boolean {
        return true
    }

    private val isLgG600kDevice: Boolean
        get() = "lge".equals(Build.BRAND, ignoreCase = true) && "LGM-G600K".equals(Build.MODEL, ignoreCase = true)

    private fun bindTitlebar(rootView: View) {
        if (titleBar != null) {
            // Returning early keeps the first title bar found when setContentView is called again.
            return
        }

        titleBar = findViewById(R.id.title_bar)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            // The home item finishes the activity directly and does not go through onBackPressed.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        statusBar?.destroy()
    }
}

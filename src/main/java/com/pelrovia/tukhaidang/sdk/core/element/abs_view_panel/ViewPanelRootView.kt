/*
 * Hosts panels in a FrameLayout, adding them either as ready instances or built by reflection. It
 * can also find the topmost panel wrapper among its children.
 */
package com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

open class ViewPanelRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    fun addViewHolder(
        mProxy: ViewPanelProxy?,
        mAbsViewPanel: AbsViewPanel
    ) {
            mAbsViewPanel.addToParent(mProxy)
    }

    fun addViewHolder(mProxy: ViewPanelProxy?,
                      mClazz: Class<out AbsViewPanel>) {
        try {
            // Requires a public (Context, ViewGroup) constructor. Any failure, including an
            // exception thrown during panel init, is only printed, and no panel is added.
            val constructor =  mClazz.getConstructor(Context::class.java, ViewGroup::class.java)
            val panel = constructor.newInstance(context, this)
            panel.addToParent(mProxy)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getLastViewHolderContentView(): ViewPanelView? {
        // Scans children from last to first, so it returns the most recently added ViewPanelView
        // and skips other child types. It returns null when there is none.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child is ViewPanelView) return child
        }
        return null
    }

    fun removeObserver(observer: LifecycleObserver) {
        val context = this.context
        if (context is AppCompatActivity) {
            context.lifecycle.removeObserver(observer)
        }
    }
}

package com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

/**
 * Binds one item type of a [SupperProviderDiversityAdapter]: its layout, its data and the clicks
 * on the child views it names.
 */
abstract class SupperItemProvider<T, VH : BaseViewHolder> {

    /**
     * Set by the adapter when it creates this provider's first holder.
     */
    lateinit var context: Context

    private var weakAdapter: WeakReference<SupperProviderDiversityAdapter<T, VH>>? = null

    /**
     * The adapter this provider was added to, or null once it is gone.
     */
    val adapter: SupperProviderDiversityAdapter<T, VH>?
        get() = weakAdapter?.get()

    internal fun bindAdapter(adapter: SupperProviderDiversityAdapter<T, VH>) {
        weakAdapter = WeakReference(adapter)
    }

    internal val childClickViewIds = ArrayList<Int>()

    abstract fun getItemViewType(): Int

    abstract fun getLayoutId(): Int

    abstract fun convert(helper: VH?, item: T)

    open fun onViewAttachedToWindow(holder: VH) {}

    open fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {}

    fun addChildClickViewIds(@IdRes vararg ids: Int) {
        ids.forEach { childClickViewIds.add(it) }
    }
}

package com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list of several item types: each type is bound by the [SupperItemProvider] added for it.
 */
abstract class SupperProviderDiversityAdapter<T, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(0, data), LoadMoreModule {

    private val mItemProviders = SparseArray<SupperItemProvider<T, VH>>()

    /**
     * The fragment showing this list; providers size their popups on its view.
     */
    var attachFragment: Fragment? = null

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    open fun addItemProvider(provider: SupperItemProvider<T, VH>) {
        provider.bindAdapter(this)
        mItemProviders.put(provider.getItemViewType(), provider)
    }

    private fun getItemProvider(viewType: Int): SupperItemProvider<T, VH> =
        checkNotNull(mItemProviders.get(viewType)) { "No provider for item type $viewType" }

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH {
        val provider = getItemProvider(viewType)
        provider.context = parent.context
        return createBaseViewHolder(parent, provider.getLayoutId())
    }

    override fun convert(holder: VH, item: T) {
        getItemProvider(holder.itemViewType).convert(holder, item)
    }

    override fun bindViewClickListener(viewHolder: VH, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        // the child views a provider names report their clicks to that provider
        val provider = mItemProviders.get(viewType) ?: return
        provider.childClickViewIds.forEach { id ->
            viewHolder.itemView.findViewById<android.view.View>(id)?.setOnClickListener { v ->
                val position = viewHolder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val dataPosition = position - headerLayoutCount
                provider.onChildClick(viewHolder, v, data[dataPosition], dataPosition)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        mItemProviders.get(holder.itemViewType)?.onViewAttachedToWindow(holder)
    }

    /**
     * The list this adapter is set on (BaseQuickAdapter's recyclerView, as a function).
     */
    @JvmName("supperRecyclerView")
    fun getRecyclerView(): RecyclerView = recyclerView
}

/*
 * Abstract multi-type adapter that takes its item providers by delegation and registers them all
 * on construction. Each row's view type comes from that item's itemType.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperProviderDiversityAdapter

abstract class TheoryDiversityElementAdapter<T : MultiElementItemEntity,
        P : SupperItemProvider<T, RecyclerViewHolder>>(
        mProviders: TheoryMultiElementProviders<T,P>,
        mData: MutableList<T>? = null
) : SupperProviderDiversityAdapter<T, RecyclerViewHolder>(mData),
        TheoryMultiElementProviders<T, P> by mProviders {

    /**
     * Runs at construction, so every provider from listItemProvider is registered before any item
     * is bound.
     */
    init {
        mProviders.listItemProvider().forEach {
            addItemProvider(it)
        }
    }

    /**
     * Public read, private set; it is assigned only through addLifecycleOwner and may stay null.
     */
    var lifecycleOwner: LifecycleOwner? = null
        private set

    fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Empties the list in place and redraws all rows.
     */
    fun clears() {
        data.clear()
        notifyDataSetChanged()
    }

    fun getJssRecyclerView(): RecyclerView {
        return super.getRecyclerView()
    }

    override fun getItemType(data: List<T>, position: Int): Int =
            data[position].itemType

}

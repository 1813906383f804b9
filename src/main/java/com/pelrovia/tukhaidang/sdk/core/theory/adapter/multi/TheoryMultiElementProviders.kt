/*
 * Supplies the providers that TheoryDiversityElementAdapter registers and delegates to, typed by
 * item T and provider P.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi

import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider

   interface TheoryMultiElementProviders<T : MultiElementItemEntity,
        P : SupperItemProvider<T, RecyclerViewHolder>> {

    fun listItemProvider(): List<P>

}

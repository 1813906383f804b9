/*
 * Marker interface that adds nothing to MultiItemEntity; it bounds these adapters' item types.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

    interface MultiElementItemEntity : MultiItemEntity

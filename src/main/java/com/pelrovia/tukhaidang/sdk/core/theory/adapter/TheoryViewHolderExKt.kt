/*
 * Adds setters on a nullable RecyclerViewHolder that load a local image or video into an ImageView
 * found by id; JvmName fixes the class name Java callers see.
 */
@file:JvmName("TheoryViewHolderExKt")

package com.pelrovia.tukhaidang.sdk.core.theory.adapter

import android.widget.ImageView
import androidx.annotation.IdRes
import com.pelrovia.tukhaidang.sdk.core.practical.localUrl
import com.pelrovia.tukhaidang.sdk.core.practical.videoLocalUrl
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder

internal  fun RecyclerViewHolder?.setImageLocalUrl(
        @IdRes viewId: Int, path: String?
): RecyclerViewHolder? {
    // A null holder skips the load and returns null, and a null path is passed on as an empty
    // string.
    this?.getView<ImageView>(viewId)?.localUrl(path ?: "")
    return this
}

internal  fun RecyclerViewHolder?.setVideoLocalUrl(
        @IdRes viewId: Int, path: String?
): RecyclerViewHolder? {
    this?.getView<ImageView>(viewId)?.videoLocalUrl(path ?: "")
    return this
}

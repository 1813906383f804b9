/*
 * Describes one picked media item: its type, local file path and content uri, plus duration fields
 * that default to zero and empty.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.media.helper

data class PickUpMediaEntity(
    //IMAGE
    //VIDEO
    val type: String,
    //本地地址，/xx/xx
    val path: String,
    //content:/xx/xx  /ID
    val localUri: String,
    val mDuration: Long = 0,
    val formatDuration: String = "",
) {
    /**
     * Leaves out both duration fields.
     */
    override fun toString(): String {
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }

    companion object {
        const val IMAGE = "PickUpMedia_Image"
        const val VIDEO = "PickUpMedia_Video"
    }
}

/*
 * Orientation hook whose default reports landscape unless an implementer overrides it.
 */
package com.pelrovia.tukhaidang.sdk.pool

interface TuhDangScreen {

    fun isLandscape():Boolean = true
}

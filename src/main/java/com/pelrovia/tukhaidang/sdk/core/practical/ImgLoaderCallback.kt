/*
 * Receives the result of one image load: onSuccess carries no data, and onError gets a nullable
 * exception.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

interface ImgLoaderCallback {
    fun onSuccess()
    fun onError(ex: Exception?)
}

package com.pelrovia.tukhaidang.sdk.core.practical

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Size
import android.widget.ImageView

import com.koushikdutta.ion.Ion
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge

/**
 * Decodes the whole bitmap only to read its width and height, and gives the result to the callback
 * rather than returning it.
 */
fun Context.computerImgSize(url: String, callback: (Size) -> Unit) {
    Ion.with(this).load(Ridge.instance.urlWrapper2(url)).asBitmap().fail {
        Log.d("ImageViewEX", "fail: ${it.message}")
        // A failed load is reported as a 0 by 0 size, so callers can treat a zero width as
        // failure.
        callback.invoke(Size(0,0))
    }.success {
        Log.d("ImageViewEX", "success: ${it.width} - ${it.height}")
        callback.invoke(Size(it.width,it.height))
    }
}

/**
 * A cache miss yields a transparent ColorDrawable instead of null, so callers can set the result
 * directly.
 */
fun getImageFromCache(url: String): Drawable = ACache.get().getDrawable(url) ?: ColorDrawable(Color.TRANSPARENT)

fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null){
    // An empty path returns before any load, and the callback is never called in that case.
    if(url.isEmpty()) return
    Log.d("convertItem", "item.path "+ url)
    Ion.with(this).load("file://$url")
        .fail {
            callback?.onError(Exception(it))
        }
        .success {
            callback?.onSuccess()
        }
}

fun ImageView?.netUrl(url: String, placeHolder: Int, callback: ImgLoaderCallback? = null){
    // With no URL the placeholder resource is shown at once and no callback fires.
    if(url.isEmpty()){
        this?.setImageResource(placeHolder)
        return
    }
    Ion.with(this).placeholder(placeHolder).smartSize(true).load(Ridge.instance.urlWrapper2(url))
        .fail {
            callback?.onError(Exception(it))
        }
        .success {
            callback?.onSuccess()
        }
}

fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback? = null){
    if(url.isEmpty()) return

    Ion.with(this).smartSize(true).load(Ridge.instance.urlWrapper2(url))
        .fail {
            callback?.onError(Exception(it))
        }
        .success {
            callback?.onSuccess()
        }
}
fun ImageView?.netUrl2(url: String, callback: ImgLoaderCallback? = null){
    if(url.isEmpty()) return

    // Unlike netUrl, this request does not turn on smartSize.
    Ion.with(this).load(Ridge.instance.urlWrapper2(url))
        .fail {
            callback?.onError(Exception(it))
        }
        .success {
            callback?.onSuccess()
        }
}
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback? = null){
    if(url.isEmpty()) return

    Ion.with(this).smartSize(true).load(Ridge.instance.urlWrapper2(url))
        .fail {
            callback?.onError(Exception(it))
        }
        .success {
            callback?.onSuccess()
        }
}

fun ImageView?.netVideoUrl(url: String){
    if(url.isEmpty()) return

    // No fail or success handler is attached, so the outcome of this load is not reported.
    Ion.with(this).smartSize(true).load(Ridge.instance.urlWrapper2(url))
}

fun onCacheImg(url: String){
}

fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if(url.isEmpty()) return
    Ion.with(this).load("file://$url")
        .fail {
            callback?.onError(Exception(it))
        }
        .success {
            callback?.onSuccess()
        }
}

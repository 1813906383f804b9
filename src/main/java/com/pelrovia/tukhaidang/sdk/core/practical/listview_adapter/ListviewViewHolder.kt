/*
 * Inflates one list row layout, stores the holder in the row's tag so a recycled row gives back
 * the same holder, and keeps a per-id cache of child views so each id is looked up with
 * findViewById at most once while it resolves. Each setter looks up a child through getView,
 * applies one property only when a view was found, and returns the holder so calls can be chained.
 * An adapter calls get with its convertView, chains the setters, and returns convertView.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelrovia.tukhaidang.sdk.core.practical.ImgLoaderCallback
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.core.practical.netUrlNor

class ListviewViewHolder(context: Context?, parent: ViewGroup?, layoutId: Int) {

    companion object {
        /**
         * A non-null convertView must be a row inflated by this class, because its tag is cast
         * straight to ListviewViewHolder, and any other tag throws ClassCastException.
         */
        @JvmStatic
        fun get(context: Context?, convertView: View?, parent: ViewGroup?, layoutId: Int): ListviewViewHolder {
            return if (convertView == null) {
                ListviewViewHolder(context, parent, layoutId)
            } else convertView.tag as ListviewViewHolder
        }
    }

    private val mViews: SparseArray<View> = SparseArray<View>()
    /**
     * The layout is inflated with attachToRoot false so the parent's layout params apply while the
     * list itself attaches the row; setting the tag here is what lets get reuse the holder.
     */
    val convertView: View = LayoutInflater.from(context).inflate(layoutId, parent, false).apply {
        this.tag = this@ListviewViewHolder
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T? {
        // An id with no matching view caches null, and SparseArray.get gives null again, so that
        // id is searched on every call.
        var view = mViews.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return view as? T
    }

    fun setText(viewId: Int, text: CharSequence?): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.text = text
        return this
    }

    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.text = text
        return this
    }

    fun setTextColor(viewId: Int, mTextColor: Int): ListviewViewHolder {
        val view = getView<TextView>(viewId)
        view?.setTextColor(mTextColor)
        return this
    }

    /**
     * A null url is passed on as an empty string. On a load error the image is replaced with
     * errorPlace only when it is non-zero, so the default of 0 leaves the current image as it is.
     * Success does nothing more.
     */
    fun setImageByUrl(viewId: Int, url: String?, errorPlace: Int = 0): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.let {
            view.netUrl(url ?: "", object : ImgLoaderCallback {
                override fun onError(e: Exception?) {
                    if (errorPlace != 0) {
                        setImageResource(viewId, errorPlace)
                    }
                }

                override fun onSuccess() {
                }
            })
        }
        return this
    }

    fun setImageByNorUrl(viewId: Int, url: String): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.let {
            view.netUrlNor(url)
        }
        return this
    }

    fun setImageResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.setImageResource(drawableId)
        return this
    }

    fun setBgResource(viewId: Int, drawableId: Int): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.setBackgroundResource(drawableId)
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ListviewViewHolder {
        val view = getView<ImageView>(viewId)
        view?.setImageBitmap(bitmap)
        return this
    }

    fun setViewOnClick(viewId: Int, mOnClick: View.OnClickListener): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.setOnClickListener(mOnClick)
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        val view = getView<View>(viewId)
        // false maps to GONE rather than INVISIBLE, so a hidden view also gives up its space in
        // the layout.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewSelected(viewId: Int, flag: Boolean): ListviewViewHolder {
        val view = getView<View>(viewId)
        view?.isSelected = flag
        return this
    }

}

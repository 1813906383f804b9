/*
 * Extends BaseViewHolder with setters that find a child view by id and change its text,
 * visibility, selection, check state, gravity or image source. Each setter returns the holder
 * itself, so calls can be chained within one bind. setText is overloaded by value type, and Kotlin
 * picks the most specific overload at compile time, so String, SpannableString and
 * JssSpannableString values each take their own path.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrovia.tukhaidang.sdk.core.practical.JssSpannableString
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl
import com.pelrovia.tukhaidang.sdk.core.practical.netUrlNor
import com.pelrovia.tukhaidang.sdk.core.practical.netVideoUrl
import com.pelrovia.tukhaidang.sdk.core.practical.safeRequestLayout

class RecyclerViewHolder(view: View) : BaseViewHolder(view) {

    fun setViewRequestLayout(@IdRes viewId: Int): RecyclerViewHolder {
        getView<View>(viewId).safeRequestLayout()
        return this
    }

    fun setTextGravity(@IdRes viewId: Int, gravity: Int): RecyclerViewHolder {
        getView<TextView>(viewId).gravity = gravity
        return this
    }

    fun setViewSelect(@IdRes viewId: Int, isSelected: Boolean): RecyclerViewHolder {
        getView<View>(viewId).isSelected = isSelected
        return this
    }

    fun setCheckBoxChecked(@IdRes viewId: Int, isChecked: Boolean): RecyclerViewHolder {
        getView<CheckBox>(viewId).isChecked = isChecked
        return this
    }

    fun setViewVisible(@IdRes viewId: Int, visible: Boolean): RecyclerViewHolder {
        // GONE removes the view from layout, unlike setViewVisibleOrInvisible, which keeps its
        // space with INVISIBLE.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewVisibleOrInvisible(@IdRes viewId: Int, visible: Boolean): RecyclerViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setImageNetUrl(@IdRes viewId: Int, url: String?): RecyclerViewHolder {
        // A null url is passed on as an empty string.
        getView<ImageView>(viewId).netUrl(url ?: "")
        return this
    }

    fun setImageNetUrlNor(@IdRes viewId: Int, url: String?): RecyclerViewHolder {
        getView<ImageView>(viewId).netUrlNor(url ?: "")
        return this
    }

    fun setVideoNetUrl(@IdRes viewId: Int, url: String?): RecyclerViewHolder {
        getView<ImageView>(viewId).netVideoUrl(url ?: "")
        return this
    }

    /**
     * Behaves the same as setViewVisible: the view is GONE when hidden.
     */
    fun setJsVisible(@IdRes viewId: Int, visible: Boolean): RecyclerViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setHtmlText(@IdRes viewId: Int, value: String?): RecyclerViewHolder {
        val view = getView<TextView>(viewId)
        // From API 24 the flagged fromHtml overload is used in legacy mode; older versions fall
        // back to the single-argument form. A null value becomes empty text.
        view.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(value ?: "", Html.FROM_HTML_MODE_LEGACY, null, null)
        else
            Html.fromHtml(value ?: "")
        return this
    }

    /**
     * Overrides the base method to return RecyclerViewHolder, so chains keep the subclass type.
     */
    override fun setText(@IdRes viewId: Int, strId: Int): RecyclerViewHolder {
        val view = getView<TextView>(viewId)
        view.setText(strId)
        return this
    }

    fun setText(@IdRes viewId: Int, value: String?): RecyclerViewHolder {
        val view = getView<TextView>(viewId)
        view.text = value
        // Only this String overload requests a new layout after the text changes.
        view.requestLayout()
        return this
    }

    /**
     * Receives any value typed as CharSequence, including Spanned results from Html.
     */
    override fun setText(viewId: Int, value: CharSequence?): RecyclerViewHolder {
        val view = getView<TextView>(viewId)
        view.text = value
        return this
    }

    //android:layerType="software"
    fun setText(viewId: Int, value: SpannableString?): RecyclerViewHolder {
        val view = getView<TextView>(viewId)
        // Switches the TextView to a software layer before setting the spannable text, matching
        // the layerType noted above.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view.text = value
        return this

    }

    fun setText(@IdRes viewId: Int, value: JssSpannableString?): RecyclerViewHolder {
        val view = getView<TextView>(viewId)
        view.text = value
        return this
    }

}

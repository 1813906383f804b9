/*
 * An EditText that shows a clear icon in its end slot only while it has text, clears itself when a
 * touch ends on that icon, and passes its hint, text size and paint to AutoSizeHintIdealImpl to
 * adjust the hint. The constructor reads the styled attributes, then sizes and tints the four
 * compound drawables once and applies them through setIconEnd. After that, afterTextChanged calls
 * setIconEnd on every edit and then the optional callback. The hint hooks and the self-registered
 * text listener are live only between onAttachedToWindow and onDetachedFromWindow. A focus change
 * sets the selected state of the ancestor-found target_id view to match the focus.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.pelrovia.tukhaidang.sdk.R

import kotlin.math.max

class EditTextWithDelete @JvmOverloads constructor(
    context: Context,
    iAttrs: AttributeSet? = null,
    iDefStyleAttr: Int = 0,
) : AppCompatEditText(context, iAttrs, iDefStyleAttr), TextWatcher {

    /**
     * Reused for every touch test, so no Rect is allocated per event.
     */
    private val deleteRect = Rect()

    /**
     * Slots follow compoundDrawablesRelative order: start, top, end, bottom. Slot 2 is the clear
     * icon, and onTouchEvent only hit-tests when it is non-null.
     */
    private var mDrawableArray = arrayOf<Drawable?>(null, null, null, null)

    /**
     * Starts as 20 dp but is used only as the attribute default; after init it holds pixels.
     */
    private var mEditIconSize = 20F
    private var mEditIconStart = 0
    private var mEditIconEnd = 0
    private var iconColor: Int = 0
    private var iconColorFilter: ColorFilter? = null
    /**
     * -1 means no target view; searchById returns null at once for it.
     */
    private var targetId: Int = -1

    private val mAutoSizeHintS = AutoSizeHintIdealImpl()

    init {

        // The helper gets the current text size as its largest hint size and keeps the hint string
        // read from XML.
        mAutoSizeHintS.maxHintSize = textSize
        mAutoSizeHintS.withContext(context,iAttrs,iDefStyleAttr)
        mAutoSizeHintS.setRawHintStr(this.hint)

        // Transparent marks "no color given": a color attribute equal to it leaves the icons
        // untinted.
        val tempColor = ContextCompat.getColor(context, android.R.color.transparent)

        context.obtainStyledAttributes(
            iAttrs, R.styleable.EditTextWithDeleteV2, 0, 0
        ).apply {


            mEditIconSize = getDimensionPixelSize(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
                mEditIconSize.dp2px(context)
            ).toFloat()

            mEditIconStart = getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)

            mEditIconEnd = getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)

            iconColor = getColor(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_color,
                tempColor
            )
            targetId = getResourceId(R.styleable.EditTextWithDeleteV2_target_id, -1)

            recycle()

            if (iconColor != tempColor) {
                iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            }

        }

        // setup
        isFocusableInTouchMode = true

        // Drawables set in XML are the starting point; icon_start and icon_end then override slot
        // 0 and slot 2.
        mDrawableArray = compoundDrawablesRelative

        if (mEditIconStart != 0) {
            mDrawableArray[0] = ContextCompat.getDrawable(context, mEditIconStart)
        }

        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }

        // Each non-null slot is scaled by mSize and tinted only when a filter was built; null
        // slots stay null.
        mDrawableArray.indices.forEach { index ->
            val size = mDrawableArray[index].mSize(mEditIconSize)
            mDrawableArray[index] = mDrawableArray[index]?.apply {
                setBounds(0, 0, size.width, size.height)
                if (iconColorFilter != null) {
                    colorFilter = iconColorFilter
                }
            }
        }

        // Applied once here so a field that starts empty hides the clear icon from the start.
        setIconEnd()

        this.let { it ->
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->

                Log.d(TAG, "hasFocus : $hasFocus")

                Log.d(TAG, "targetIdView : ${targetIdView == null}")

                // The target is looked up lazily on the first focus change and cached; while it is
                // not found, every focus change searches again.
                when (targetIdView) {
                    null -> {
                        targetIdView = searchById(it.parent)
                        targetIdView?.isSelected = hasFocus
                    }

                    else -> {
                        targetIdView?.isSelected = hasFocus
                    }
                }

            }
        }

    }

    /**
     * dp转px，接收者为dp值
     * @param context context
     * @return  px大小
     */
    private fun Float.dp2px(context: Context): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds half up, for example 20 dp at density 2.625 gives 52.5 + 0.5 = 53 px.
        return (this * scale + 0.5f).toInt()
    }

    /**
     * 按图标尺寸等比缩放，计算尺寸
     * @param iHeight 图标尺寸
     * @return Size
     */
    private fun Drawable?.mSize(iHeight: Float): Size {
        return if (null == this) {
            Size(0, 0)
        } else {
            val h0 = 1F * this.intrinsicHeight
            val w0 = 1F * this.intrinsicWidth
            // The shorter side becomes iHeight, for example 40x20 at 60 gives ratio max(1.5, 3) =
            // 3, so the size is 120x60. A drawable that reports -1 for both sides gives a 60x60
            // square.
            val ratio = max(iHeight / w0, iHeight / h0)
            Size((w0 * ratio).toInt(), (h0 * ratio).toInt())
        }
    }


    /**
     * 依据结构去寻找targetId
     */
    private var targetIdView: View? = null

    /**
     * Walks upward: it searches each ancestor's subtree with findViewById and climbs one level on
     * a miss, returning null at the first parent that is not a View.
     */
    private fun searchById(mView: ViewParent?): View? {

        if ( -1 == targetId ){
            return null
        }

        val thisParent = mView?.parent
        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $mView")
        Log.d(TAG, "searchById mView type: ${mView is View}")

        return if (mView is View) {
            mView.findViewById<View>(targetId) ?: searchById(thisParent)
        } else {
            null
        }
    }

    /**
     * mDrawableArray 数定设定
     */
    private fun setIconEnd() {

        // Only a length of 0 hides slot 2; a null text falls to the else branch and shows it.
        when (text?.length) {
            0 -> setCompoundDrawables(
                mDrawableArray[0], mDrawableArray[1], null, mDrawableArray[3]
            )

            else -> {

                setCompoundDrawables(
                    mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3]
                )

            }
        }
    }

    fun getEditor(): EditTextWithDelete = this
    /**
     * Returns "" when the text is null.
     */
    fun getTextString(): String = this.text?.toString() ?: ""

    @get:JvmName("textString")
    val textString: String get() = getTextString()


    /**
     * Runs after every text change, once the icons are updated.
     */
    private var callback: (() -> Unit)? = null


    /**
     * 以上是编辑内容相关，现为其它样式修改
     * UI相关修改
     */

    //////////////////////////////////////////////////////////////////////////
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // These hooks let the helper write this view's hint and read its paint. They are cleared
        // on detach so the helper stops reaching this view.
        mAutoSizeHintS.onSetHintStr = {
            hint = it
        }
        mAutoSizeHintS.onWithPaint = {
            paint
        }
        // Paired with the removal in onDetachedFromWindow, so repeated attach cycles never
        // register this listener twice.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
        mAutoSizeHintS.onSetHintStr = null
        mAutoSizeHintS.onWithPaint = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Runs only for a real, non-zero width change. Any failure is printed and swallowed so
        // layout goes on.
        if (0 < w && w != oldw) {
            kotlin.runCatching {
                mAutoSizeHintS.adjustHintSize(this@EditTextWithDelete)
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////

    ////////////文本处理
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * 复位处理
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The hint is re-fitted each time the field becomes empty, which is when the hint is
        // visible again.
        if ((s?.length ?: 0) == 0) {
            kotlin.runCatching {
                mAutoSizeHintS.adjustHintSize(this@EditTextWithDelete)
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // The icon is updated first, so the callback sees the current icon state.
        setIconEnd()

        callback?.invoke()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        return mDrawableArray[2]?.let { drawable ->

            when (event?.action) {
                // The test runs on both UP and CANCEL, so a cancelled gesture that ends on the
                // icon also clears the text.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    val iX = event.rawX.toInt()
                    val iY = event.rawY.toInt()

                    deleteRect.let {
                        it.setEmpty()
                        getGlobalVisibleRect(it)

                        val buttonWidth = max(totalPaddingRight, totalPaddingEnd)
                        // The hit zone is the right end of the visible rect, widened by the larger
                        // right padding plus the icon's intrinsic width. For example, with right
                        // 1000, padding 80 and width 48, left becomes 872.
                        it.left = it.right - buttonWidth - drawable.intrinsicWidth
                    }

                    if (deleteRect.contains(iX, iY)) {
                        // Clearing consumes the event so super never sees it; afterTextChanged
                        // then hides the icon.
                        setText("")
                        return true
                    }
                }
            }
            // This returns from onTouchEvent for every other action and for touches that miss the
            // icon.
            return super.onTouchEvent(event)
        } ?: super.onTouchEvent(event)

    }

    //////////////////////////////////////////////////////////////////////////

    fun setOnAfterTextChanged(callback: (() -> Unit)?) {
        this.callback = callback
    }

    /**
     * A String overload that passes straight to the CharSequence setText.
     */
    fun setText(mText: String) {
        super.setText(mText)
    }

    companion object {
        private const val TAG = "EditTextWithDelete"
    }
}

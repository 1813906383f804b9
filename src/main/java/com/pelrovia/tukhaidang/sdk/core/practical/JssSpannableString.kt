/*
 * Builds styled text in chained calls on top of SpannableStringBuilder, using a list of half-open
 * [start, end) ranges that at first covers the whole text. Selector calls (all, first, last,
 * between, range, ranges) replace that list. Each styling call adds one new span per current range
 * and returns the same object. Order matters: a style affects only the ranges selected before it,
 * and spans already added stay on the text when a later selector changes the ranges. Color
 * resource ids are resolved through the context when the call is made.
 */
package com.pelrovia.tukhaidang.sdk.core.practical

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MaskFilterSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The context resolves color and drawable resources, and text becomes the builder's initial
 * content.
 */
class JssSpannableString (private val context: Context, text: String) : SpannableStringBuilder(text) {

    /**
     * Each pair has an inclusive start and an exclusive end, as setSpan expects; the initial (0,
     * length) pair means styling with no selector applies to all text.
     */
    private val rangeList: MutableList<Pair<Int,Int>> = mutableListOf(Pair(0,text.length))
    /**
     * With exclusive-exclusive spans, text inserted later at a span's edge does not take on its
     * style.
     */
    private val spanMode = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

    /**
     * Holds the last color set by textColor or textColor2, as an ARGB value.
     */
    private var textColor: Int = 0

    private var textBackgroundColor: Int = 0

    companion object {
        const val addImgPost = "\u2605"
    }
    /**
     * Each ImageSpan draws the drawable in place of its range's characters, aligned to the text
     * baseline.
     */
    fun addImg(drawableId: Int) : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(ImageSpan(context, drawableId, ImageSpan.ALIGN_BASELINE), start, end, spanMode)
        }
        return this
    }

    /**
     * One Drawable instance backs every range's span, and its current bounds set the drawn size.
     */
    fun addImg(drawable: Drawable) : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end, spanMode)
        }
        return this
    }
    fun addImgCenter(drawableId: Int, size: Int): JssSpannableString{
        for( (start,end) in rangeList){
            // A fresh drawable is loaded for each range and given square bounds of size by size
            // pixels; a range whose drawable comes back null gets no span.
            ContextCompat.getDrawable(context, drawableId)?.apply{
                setBounds(0, 0, size, size)
            }?.let {
                setSpan(CenterAlignImageSpan(it), start, end, spanMode)
            }
        }
        return this
    }
    fun addImgCenter(drawable: Drawable): JssSpannableString{
        for( (start,end) in rangeList){
            setSpan(CenterAlignImageSpan(drawable), start, end, spanMode)
        }
        return this
    }
    fun addImgCenter(drawable: Drawable, size: Int): JssSpannableString{
        for( (start,end) in rangeList){
            // Sets bounds on the caller's own drawable, so the new bounds remain after this call.
            drawable.setBounds(0, 0, size, size)
            setSpan(CenterAlignImageSpan(drawable), start, end, spanMode)
        }
        return this
    }
    /** 所有匹配
     *  all(指定的字符串,),设置该字符串匹配出来的范围
     *
     *  **/
    fun all(word: String) : JssSpannableString {
        // Clears the old selection even when the word has no match, which leaves later styling
        // calls nothing to act on.
        rangeList.clear()
        indexesOf(toString(), word).forEach {
            rangeList.add(Pair(it, it + word.length))
        }
        return this
    }

    /** 背景色
     *  backgroundColor(),设置范围的背景颜色
     *
     *  **/
    fun backgroundColor(@ColorRes id: Int): JssSpannableString {
        textBackgroundColor = ContextCompat.getColor(context, id)
        for( (start, end) in rangeList){
            setSpan(BackgroundColorSpan(textBackgroundColor), start, end, spanMode)
        }
        return this
    }

    /** 之间
     *  between(指定的首个字符串,指定的结尾字符串),设置在2个字符串除外的范围
     *
     *  **/
    fun between(startWord: String, endWord: String) : JssSpannableString{
        rangeList.clear()
        // Each bound skips one character next to its word: for "a[bcd]e" with "[" and "]",
        // startIndex is 1+1+1=3 and endIndex is 5-1=4, so only "c" is selected. If startWord is
        // missing, indexOf gives -1, so startIndex becomes startWord.length.
        val startIndex = toString().indexOf(startWord) + startWord.length + 1
        val endIndex = toString().lastIndexOf(endWord) - 1
        // A missing endWord, or one before startWord, selects nothing.
        if (startIndex <= endIndex) rangeList.add(Pair(startIndex, endIndex))
        return this
    }

    /** 模糊
     *  blurMask(半径),设置半径
     *
     *  **/
    fun blurMask(blurMaskRadius: Float = 16f) : JssSpannableString {
        // Each range gets its own BlurMaskFilter in NORMAL style, which blurs both inside and
        // outside the glyph edges.
        for( (start, end) in rangeList){
            setSpan(MaskFilterSpan(BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.NORMAL)), start, end, spanMode)
        }
        return this
    }

    /** 粗体
     *  bold(),将匹配范围设置为粗体
     *
     *  **/
    fun bold() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(StyleSpan(Typeface.BOLD), start, end, spanMode)
        }
        return this
    }

    /** 粗体斜体
     *  bold_italic(),将匹配范围设置为 粗体斜体
     *
     *  **/
    fun bold_italic() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(StyleSpan(Typeface.BOLD_ITALIC), start, end, spanMode)
        }
        return this
    }

    /** 列项目符号
     *  bullet(gap, color ),在匹配范围添加列表项目符号
     *  gap:小圆点与文本间隔
     *  color:小圆点颜色
     *
     *
     *  **/
    fun bullet (gap: Int, @ColorRes textIdColor: Int?): JssSpannableString {
        // Without a color resource the bullet is drawn transparent, and only the margin it adds
        // stays visible.
        val textColorToUse = if(textIdColor != null ) ContextCompat.getColor(context, textIdColor) else ContextCompat.getColor(context, android.R.color.transparent)
        for( (start, end) in rangeList){
            setSpan(BulletSpan(gap, textColorToUse), start, end, spanMode)
        }
        return this
    }

    override fun get(index: Int): Char {
        return super.get(index)
    }

    /** 首个
     *  first("指定的字符串"),设置该字符串匹配出来的第一个字符串的范围
     *
     *  **/
    fun first(firstWord: String) : JssSpannableString {
        rangeList.clear()
        val firstIndex = toString().indexOf(firstWord)
        // A word the text lacks selects nothing, as in all().
        if (firstIndex >= 0) rangeList.add(Pair(firstIndex, firstIndex + firstWord.length))
        return this
    }

    /** 字体
     *  font(),将匹配范围设置成字体
     *
     *  **/
    fun font(font: String) : JssSpannableString {
        for( (start, end) in rangeList){
            // TypefaceSpan takes a font family name such as "serif" or "monospace".
            setSpan(TypefaceSpan(font), start, end, spanMode)
        }
        return this
    }

    /** 索引
     *
     *  **/
    fun indexesOf(src: String, word: String): MutableList<Int> {
        val indexList: MutableList<Int> = mutableListOf()
        var index = src.indexOf(word)
        // An empty word would match at every index without end, so it matches nothing.
        while (index >= 0 && word.isNotEmpty()) {
            indexList.add(index)
            // The next search starts at index + 1, not at index + word.length, so matches can
            // overlap: "aaa" with "aa" gives 0 and 1.
            index = src.indexOf(word, index + 1)
        }
        return indexList
    }

    override val length: Int
        get() = super.length

    /** 斜体
     *  italic(),将匹配范围设置为斜体
     *
     *  **/
    fun italic() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(StyleSpan(Typeface.ITALIC), start, end, spanMode)
        }
        return this
    }

    /** 最后
     *  last("指定的字符串"),设置该字符串匹配出来的最后一个字符串的范围
     *  **/
    fun last(lastWord: String) : JssSpannableString {
        rangeList.clear()
        // In "abab", last("ab") finds index 2 and selects (2, 4); a word the text lacks leaves the
        // list empty.
        val lastIndex = toString().lastIndexOf(lastWord)
        if (lastIndex >= 0) rangeList.add(Pair(lastIndex, lastIndex + lastWord.length))
        return this
    }

    /** 正常
     *  normal(),设置该为正常字体
     *  **/
    fun normal() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(StyleSpan(Typeface.NORMAL), start, end, spanMode)
        }
        return this
    }

    /** 点击
     *  onClick(textView,颜色id,方法，不带参数),设置被点击修改颜色
     *
     *  **/
    fun onClick(textView:TextView, @ColorRes textIdToggleColor: Int,onTextClickListener: () -> Unit): JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onTextClickListener.invoke()
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The color is resolved again on every redraw and replaces the default link
                    // color; removing the underline and shadow makes the range look like plain
                    // colored text.
                    ds.color = ContextCompat.getColor(context, textIdToggleColor)
                    ds.isUnderlineText = false
                    ds.clearShadowLayer()
                }
            }, start, end, spanMode)
        }
        // LinkMovementMethod routes touches to ClickableSpans, and a transparent highlight hides
        // the tint on press; this method does not set the text on textView.
        textView.highlightColor = Color.TRANSPARENT
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    /** 范围
     *  range(从哪里开始,到哪里结束),[开始,结束],包含
     *
     *  **/
    fun range(intFrom: Int, intTo: Int) : JssSpannableString {
        rangeList.clear()
        // Turns the inclusive end into setSpan's exclusive end: range(2, 4) becomes (2, 5),
        // covering indices 2, 3 and 4.
        rangeList.add(Pair(intFrom, intTo + 1))
        return this
    }

    /** 范围
     *  ranges(设置多个范围比如:[[1,2],[4,5],[7,9]])
     *
     *  **/
    fun ranges(rangeList: MutableList<Pair<Int,Int>>) : JssSpannableString {
        // Unlike range, these pairs are used as given, so each end is exclusive; the pairs are
        // copied into this list, so later changes to the caller's list do not change the
        // selection.
        this.rangeList.clear()
        this.rangeList.addAll(rangeList)
        return this
    }

    /** 缩放文字大小
     *  scaleSize(缩放比例),按照比例缩放大小
     *  **/
    fun scaleSize(proportion: Float) : JssSpannableString {
        for( (start, end) in rangeList){
            // RelativeSizeSpan multiplies the current size, so 1.5f draws the range at 150
            // percent.
            setSpan(RelativeSizeSpan(proportion), start, end, spanMode)
        }
        return this
    }

    /** 文字大小
     *  size(字体大小),设置字体大小
     *  **/
    fun size(dp: Int) : JssSpannableString {
        for( (start, end) in rangeList){
            // The true flag makes AbsoluteSizeSpan read the value as dp, scaled by screen density,
            // rather than as pixels.
            setSpan(AbsoluteSizeSpan(dp, true), start, end, spanMode)
        }
        return this
    }

    /** 删除线
     *  strikethrough(),给匹配范围添加删除线
     *
     *  **/
    fun strikethrough() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(StrikethroughSpan(), start, end, spanMode)
        }
        return this
    }

    /** 下标
     *  subscript(),设置匹配范围的文字都为下标(小)
     *
     *  **/
    fun subscript() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(SubscriptSpan(), start, end, spanMode)
        }
        return this
    }

    /** 上标
     *  superscript(),设置匹配范围的文字都为上标(大)
     *
     *  **/
    fun superscript() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(SuperscriptSpan(), start, end, spanMode)
        }
        return this
    }

    /** 文字颜色
     *  textColor(颜色id),设置匹配范围的文字颜色
     *
     *  **/
    fun textColor(@ColorRes idColor: Int) : JssSpannableString {
        // The resource id is resolved to ARGB here, while textColor2 takes an ARGB value directly.
        textColor = ContextCompat.getColor(context, idColor)
        for( (start, end) in rangeList){
            setSpan(ForegroundColorSpan(textColor), start, end, spanMode)
        }
        return this
    }
    fun textColor2(textColor: Int) : JssSpannableString {
        this.textColor = textColor
        for( (start, end) in rangeList){
            setSpan(ForegroundColorSpan(this.textColor), start, end, spanMode)
        }
        return this
    }

    /** 文字颜色渐变
     *  textLinearColor(开始颜色,结束颜色,行高),将2个颜色进行渐变
     *
     *  **/
    fun textLinearColor(colorStartText: Int, colorEndText: Int, lineHeight: Int) : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(LinearGradientForegroundSpan(colorStartText,colorEndText, lineHeight), start, end, spanMode)
        }
        return this
    }

    /** 下划线
     *  underline(),给匹配范围添加下划线
     *
     *  **/
    fun underline() : JssSpannableString {
        for( (start, end) in rangeList){
            setSpan(UnderlineSpan(), start, end, spanMode)
        }
        return this
    }

}

/*
 * Robolectric tests that build the SDK's own views against a plain Activity, either from an
 * attribute set made in the test or straight in code, then check their visibility, measured
 * height, child views or parent links. The only state the tests share is the lazily built
 * activity. The panel test uses a minimal AbsViewPanel subclass, so it exercises only the base
 * class's attach and detach steps.
 */
package com.pelrovia.tukhaidang.sdk.core.element

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The SDK's own views as a layout or code makes them: the close button, the spaced label, the
 * capped scroll view, the hint that fits its field, and a panel with no host under it.
 */
@RunWith(RobolectricTestRunner::class)
class ElementViewsTest {
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * The smallest concrete panel: the platform's one-line list item as layout and an empty
     * initView.
     */
    class Panel(context: Context, parent: ViewGroup) : AbsViewPanel(context, parent) {
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun initView() {}
    }

    @Test
    @Config(qualifiers = "land")
    fun closeButtonHidesInLandscape() {
        // A CloseView built under the land qualifier is expected to be GONE from the start.
        assertEquals(View.GONE, CloseView(activity).visibility)
    }

    @Test
    fun spacedLabelPiecesTakeTheTextNotTheLayoutsIdPaddingOrBackground() {
        // Two texts in different scripts are each run through the same checks.
        for (text in listOf("姓名", "Tên")) {
            // Besides the label text, the set carries an id, padding and background; the children
            // must take the text but none of the other three.
            val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mTextViewTxt, text)
                .addAttribute(android.R.attr.id, "@android:id/text1")
                .addAttribute(android.R.attr.padding, "12px")
                .addAttribute(android.R.attr.background, "#ff0000")
                .build()
            val label = ChangeTextViewSpace(activity, attrs)
            val pieces = (0 until label.childCount).map { label.getChildAt(it) }.filterIsInstance<TextView>()
            // Without this check, a label with no TextView children would pass the loop below with
            // nothing checked.
            assertTrue(text, pieces.isNotEmpty())
            for (piece in pieces) {
                assertEquals(View.NO_ID, piece.id)
                assertEquals(0, piece.paddingLeft)
                assertNull(piece.background)
            }
        }
    }

    @Test
    fun scrollViewMadeInCodeShowsUpToItsDefaultHeight() {
        // A child with minimumHeight 1000 is far taller than any cap, so the measured height shows
        // the cap a view made without attributes gets, expected to be 200.
        val scroll = MaxHeightScrollView(activity).apply { addView(View(activity).apply { minimumHeight = 1000 }) }
        // The width is exact and the height unspecified, so only the view's own cap limits the
        // height.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(200, scroll.measuredHeight)
    }

    @Test
    fun fittingTheHintLeavesTheFieldsTextSize() {
        // 30 stands for the field's own text size; the hint search measures with this same paint
        // through onWithPaint.
        val paint = Paint().apply { textSize = 30f }
        val hint = AutoSizeHintIdealImpl().apply {
            minHintSize = 10f
            maxHintSize = 40f
            onWithPaint = { paint }
        }
        // The search runs from 10 to 40 within a width of 100; afterwards the paint must be back
        // at 30.
        hint.findOptimalHintSize("Nhập số điện thoại", 100)
        assertEquals(30f, paint.textSize)
    }

    @Test
    fun panelsWithNoHostComeOffTheirParent() {
        val parent = FrameLayout(activity)
        // The cast picks the ViewPanelView overload for null, giving a panel with no host beneath
        // it.
        val bottom = Panel(activity, parent).apply { addToParent(null as ViewPanelView?) }
        // A second panel is stacked on the first one's content view; removing all from the top one
        // must also detach the bottom one.
        Panel(activity, parent).apply { addToParent(bottom.getMContentView()) }.removeAllFromParent()
        assertNull(bottom.getMContentView()!!.parent)

        val alone = Panel(activity, parent).apply { addToParent(null as ViewPanelView?) }
        alone.removeFromParent()
        assertNull(alone.getMContentView()!!.parent)
    }
}

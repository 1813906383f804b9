/*
 * Reads the account types through a supplier set by the page, so each call sees the page's current
 * reply. upData rebuilds the tabs and always ends in select, which stores the index, marks the
 * tab, recomputes the total and calls the callback. Item changes are passed on to the selected
 * type. The supplier must be set before upData, or no tabs are built.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.viewholder

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeBeanFameAccountType
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeItem

/**
 * Header of the new-request page: one tab per account type and the total of the items picked in
 * the selected type. A tab change calls mCallback, which reloads the grid with that type's items.
 */
class ChargeFragmentHeader(context: Context) : LinearLayout(context) {

    /**
     * Until this is set, typeList is empty and every lookup below finds no selected type.
     */
    private var mEntityIdeal: (() -> ChargeBean?)? = null
    private var mCallback: (() -> Unit)? = null
    /**
     * -1 means no type is selected. It can outlive a list that shrinks, so readers check it
     * against the current list.
     */
    private var mSelectedIndex = -1

    private val mAccountTypeBar: LinearLayout
    private val mTotalTv: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.tuh_dang_charge_fragment_header_view, this)
        mAccountTypeBar = findViewById(R.id.mAccountTypeBar)
        mTotalTv = findViewById(R.id.mTotalTv)
        // Shown by the page once /kkpayMain has answered.
        visibility = GONE
    }

    fun setMEntityIdeal(entityIdeal: () -> ChargeBean?) {
        mEntityIdeal = entityIdeal
    }

    fun setMCallback(callback: () -> Unit) {
        mCallback = callback
    }

    private fun typeList(): List<ChargeBeanFameAccountType> =
        mEntityIdeal?.invoke()?.getInfo()?.getAccountTypeList() ?: emptyList()

    /**
     * Gives -1 when the stored index no longer fits, e.g. index 2 after the reply shrinks to two
     * types.
     */
    fun accountTypeListIndexOfSelected(): Int =
        if (mSelectedIndex in typeList().indices) mSelectedIndex else -1

    /**
     * getOrNull gives null for -1 or an out-of-range index, so addItem and removeItem then do
     * nothing and containItem gives false.
     */
    fun accountTypeSelectedItem(): ChargeBeanFameAccountType? = typeList().getOrNull(mSelectedIndex)

    fun containItem(item: ChargeItem?): Boolean = accountTypeSelectedItem()?.containItem(item) ?: false

    fun addItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.addItem(item)
    }

    fun removeItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.removeItem(item)
    }

    /** Recomputes the total line; item is the one that changed. */
    @Suppress("UNUSED_PARAMETER")
    fun upDataMoney(item: ChargeItem?) {
        val type = accountTypeSelectedItem()
        // With no selected type the total reads "0" with an empty currency.
        mTotalTv.text = context.getString(
            R.string.tuh_dang_charge_total,
            type?.totalMoney()?.toPlainString() ?: "0",
            type?.getCurrency() ?: ""
        )
    }

    /** Rebuilds the tabs from the bean, keeping the selected type when it still exists. */
    fun upData() {
        mAccountTypeBar.removeAllViews()
        val types = typeList()
        types.forEachIndexed { index, type ->
            val tab = TextView(context)
            tab.text = type.getName()
            tab.gravity = Gravity.CENTER
            tab.setBackgroundResource(R.drawable.tuh_dang_uc_button_bg)
            tab.setTextColor(context.getColorStateList(R.color.tuh_dang_charge_type_text))
            val pad = resources.getDimensionPixelSize(R.dimen.tuh_dang_charge_type_padding)
            tab.setPadding(pad * 2, pad, pad * 2, pad)
            // Tapping the tab that is already selected does nothing, so the callback and the grid
            // reload run only on a real change.
            tab.setOnClickListener { if (index != mSelectedIndex) select(index) }
            mAccountTypeBar.addView(tab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginEnd = pad
            })
        }
        // Keeps the old index if it still fits, otherwise picks the first type, or -1 when there
        // are none. select runs even when the index is unchanged, so the total and the callback
        // refresh after each rebuild.
        select(if (mSelectedIndex in types.indices) mSelectedIndex else if (types.isEmpty()) -1 else 0)
    }

    private fun select(index: Int) {
        mSelectedIndex = index
        // Tabs are marked by child position, which matches the type index because the tabs were
        // added in list order.
        for (i in 0 until mAccountTypeBar.childCount) {
            mAccountTypeBar.getChildAt(i).isSelected = i == index
        }
        upDataMoney(null)
        mCallback?.invoke()
    }
}

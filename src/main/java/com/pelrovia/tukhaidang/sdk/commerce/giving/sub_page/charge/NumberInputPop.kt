/*
 * Bottom popup for typing either a custom money amount or a goods count, chosen by mType. The
 * field is pre-filled from mSelectedItem and given the input filter for that type. The confirm
 * view copies the field into text and dismisses; closing the keyboard also dismisses but leaves
 * text as it was. mType and mSelectedItem must be set before onCreate runs.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import com.lxj.xpopup.core.BottomPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeItem
import kotlin.math.pow

class NumberInputPop(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_cus_money_input_pop
    }

    private var mInput: EditText? = null
    /**
     * Starts at 1 so that a zero height reported before the keyboard has ever opened does not
     * close the popup.
     */
    private var lastHeight = 1

    var mType = CusMoney

    var mSelectedItem: ChargeItem? = null

    private fun textValue() = mInput?.text?.toString() ?: ""

    var text: String = ""

    private var mSureTv: View? = null

    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }

    override fun onCreate() {
        super.onCreate()
        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)
        when (mType) {
            CusMoney -> {
                // Amounts are limited to 10^10, with the filter's default of two decimal places.
                mInput?.filters = arrayOf<InputFilter>(MoneyInputFilter(maxInput = 10.0.pow(10.0)))
                mInput?.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                // When isCusMoneyZero is true the field starts empty instead of showing the stored
                // amount.
                val cMoney = if (mSelectedItem?.isCusMoneyZero() == true) "" else {
                    mSelectedItem?.mCusMoney ?: ""
                }
                mInput?.setText(cMoney)
                mInput?.setSelection(cMoney.length)
            }
            GoodsNum -> {
                mInput?.filters =
                    arrayOf<InputFilter>(MaxValueInputFilter(10.0.pow(6.0).toInt()))
                mInput?.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                val cNumber = mSelectedItem?.goodsNumText() ?: ""
                mInput?.setText(cNumber)
                mInput?.setSelection(cNumber.length)
            }
        }
        mSureTv?.setOnClickListener {
            this.text = textValue()
            dismiss()
        }


    }

    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: $mHeight")
        // For heights 0, 800, 0 in turn, the first leaves lastHeight at 1, the second stores 800
        // and the third closes the popup.
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) {
            lastHeight = mHeight
        }

    }
}

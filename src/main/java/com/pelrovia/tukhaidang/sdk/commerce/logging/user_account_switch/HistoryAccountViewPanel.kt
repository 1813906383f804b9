/*
 * Abstract attach popup that lists saved accounts, which a subclass supplies through onAccountList
 * and which are copied into mLs once, when the popup is created. Each row shows the account's user
 * and a delete icon. Tapping a row passes its position to onAction, and tapping delete removes
 * that entry from the adapter and then passes the position to onItemDeleteAction.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Keep
import com.lxj.xpopup.core.AttachPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel

abstract class HistoryAccountViewPanel(context: Context) : AttachPopupView(context),
    AdapterView.OnItemClickListener {

    @Keep
    var onAction: ((Int) -> Unit)? = null


    @Keep
    var onItemDeleteAction: ((Int) -> Unit)? = null

    abstract fun onAccountList(): List<LoggingModel>


    private var mListView: ListView? = null
    private var mArrayAdapter: ArrayAdapter<LoggingModel>? = null
    /**
     * The adapter is built on this same list, so adapter.remove also shrinks it and getView
     * indexes the current entries.
     */
    private val mLs = mutableListOf<LoggingModel>()

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_july_history_account_view_holder
    }

    override fun onCreate() {
        super.onCreate()
        mListView = findViewById(R.id.mListView)
        mLs.addAll(onAccountList())

        mArrayAdapter = object :
            ArrayAdapter<LoggingModel>(
                context,
                R.layout.tuh_dang_july_login_option_item, R.id.login_oi_tv, mLs
            ) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val tv = view.findViewById<TextView>(R.id.login_oi_tv)
                val data = mLs[position]
                // A null user shows as blank instead of the adapter's default toString text.
                tv.text = data.user ?: ""

                // The click listener is set again on each getView call, so a recycled row deletes
                // the position it now shows.
                view.findViewById<View>(R.id.img_login_delete).setOnClickListener {
                    onDelete(position)
                }

                return view
            }
        }

        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this@HistoryAccountViewPanel
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }

    private fun onDelete(position: Int) {
        mArrayAdapter?.let {
            // Removing through the adapter refreshes the list, and each later entry moves down one
            // index; for example, deleting index 1 of three moves the old index 2 to index 1.
            it.remove(it.getItem(position))
        }

        // The callback gets the index the entry had before removal, and by the time it runs that
        // entry is no longer in mLs.
        onItemDeleteAction?.invoke(position)
    }
}

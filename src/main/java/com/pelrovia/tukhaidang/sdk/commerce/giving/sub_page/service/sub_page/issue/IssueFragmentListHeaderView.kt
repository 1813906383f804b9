/*
 * Keeps a per-user history of issue search entries, shown as tappable tags in a flow layout above
 * a list. On construction it restores the saved JSON list from ACache into the adapter, and its
 * duplicate set. addTag puts new unique entries at the front, mClear wipes everything, and
 * detaching from the window writes the adapter list back to the cache. hashSet mirrors the
 * adapter's entries by toString() and must change together with the adapter.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.GsonUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.pelrovia.tukhaidang.sdk.core.element.xview.XFlowLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.CommAdapter
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XQuickViewHolder
import com.pelrovia.tukhaidang.sdk.core.practical.ACache
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import ikidou.reflect.TypeBuilder

class IssueFragmentListHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    private val mContent: View
    private val mRecyclerView: XFlowLayout
    private val mAdapter: CommAdapter<IssueSearchBean>
    /**
     * Set by the host view; it receives the tapped entry exactly as the adapter bound it, which
     * may be null.
     */
    var onItemClick: ((IssueSearchBean?) -> Unit)? = null
    /**
     * Holds the toString() form of every entry in the adapter; addTag uses it to reject
     * duplicates.
     */
    private val hashSet = HashSet<String>()

    init {
        LinearLayout.inflate(context, R.layout.tuh_dang_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mAdapter = object : CommAdapter<IssueSearchBean>(context, R.layout.tuh_dang_issue_fragment_list_header_view_item) {
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder?.setText(R.id.mTextView, item?.title)?.setOnClickListener {
                    onItemClick?.invoke(item)
                }
            }
        }
        mRecyclerView.setAdapter(mAdapter)
        // Any load or parse failure is swallowed, so the view is still built, just without
        // restored entries.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The whole header stays hidden while there are no entries; addTag makes it visible again.
        if (mAdapter.data.size <= 0) {
            mContent.visibility = View.GONE
        }
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }

    private fun getFromHistory() {
        val json = ACache.get().getAsString(saveTag())
        // The element type is built at runtime so Gson produces IssueSearchBean objects instead of
        // generic maps.
        val list: List<IssueSearchBean>? = GsonUtils.fromJson(json, TypeBuilder.newInstance(List::class.java).beginSubType(IssueSearchBean::class.java).endSubType().build())
        mAdapter.replaceAll(list)
        // Seeds the duplicate set from the restored entries, so re-adding a saved entry is
        // ignored.
        list!!.forEach {
            hashSet.add(it.toString())
        }
    }

    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }

    /**
     * For example, user id 42 gives "IssueFragmentListHeader-42", so each user keeps a separate
     * history.
     */
    private fun saveTag(): String = "$TAG-${TuhDangSaver.getUserid()}"

    /**
     * A null or already-present entry is ignored; otherwise the new entry goes first, so the
     * newest search shows first.
     */
    fun addTag(mBean: IssueSearchBean?) {
        if (mBean == null) {
            return
        }
        if (!hashSet.add(mBean.toString())) {
            return
        }
        if (mAdapter.data.size > 0) {
            mAdapter.addFirst(mBean)
        } else {
            mAdapter.add(mBean)
        }
        mContent.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // "清空"被点击
            R.id.mClear -> {
                // Empties the cache immediately; the save on detach then writes the now-empty
                // adapter list.
                ACache.get().put(saveTag(), "")
                mAdapter.clear()
                hashSet.clear()
                mContent.visibility = View.GONE
            }
        }
    }

    /**
     * This is the only place the history is written, so entries added since construction stay in
     * memory until detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onSave()
    }
}

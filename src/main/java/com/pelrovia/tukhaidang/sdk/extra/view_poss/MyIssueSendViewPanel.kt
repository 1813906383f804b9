/*
 * Keeps a row of image slots for an issue being sent, and uploads what they hold. After initView,
 * the adapter always has maxPicCount entries. Each entry is either a picked PickUpMediaEntity or
 * null for an empty slot. Tapping an empty slot starts the image picker, whose callback writes the
 * result into a slot. Delete removes a slot and appends a new null, so the count stays fixed.
 * mCurrentAlbumFiles tracks the shown entities so the same one is not placed twice. Until initView
 * runs, mAdapter is null and the other methods do nothing or count zero.
 */
package com.pelrovia.tukhaidang.sdk.extra.view_poss

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.practical.media.helper.CopyManager
import com.pelrovia.tukhaidang.sdk.core.practical.media.helper.PickUpMediaEntity
import com.pelrovia.tukhaidang.sdk.core.practical.media.helper.PickUpMediaHolder
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.setImageLocalUrl
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerQuickAdapter
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.extra.aid.UploadImgUtil
import kotlin.math.abs

class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup)
    : AbsViewPanel(context, mParentView), OnItemChildClickListener {

    /**
     * Its lifecycleScope is passed to UploadImgUtil in uploadImg; while this is unset, null is
     * passed.
     */
    var attachFragment: TheoryFragment? = null

    private var mImageLs: RecyclerView? = null
    private var mAdapter: RecyclerQuickAdapter<PickUpMediaEntity>? = null
    /**
     * Entities shown in filled slots. The picker callback only places an entity whose add here
     * succeeds, so one already in the set is dropped.
     */
    private val mCurrentAlbumFiles: MutableSet<PickUpMediaEntity> = linkedSetOf()

    private fun maxPicCount(): Int {
        return 3
    }

    /**
     * Back to the three empty slots of initView, with no image remembered.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        // clears() leaves the adapter empty, so the null placeholders are re-added to restore the
        // fixed slot count.
        repeat(maxPicCount()) { mAdapter?.addData(null) }
    }

    private fun currentAvailableCount(): Int {
        val max = maxPicCount()
        // Free slots: with three slots and two images, abs(2 - 3) gives 1. Images never outnumber
        // slots, so this equals max minus images.
        return abs(getImgSize() - max)
    }

    fun getImgSize(): Int {
        var imgS = 0
        // Counts only non-null entries, so empty placeholder slots are not counted as images.
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            mAdapter?.getItem(i)?.let {
                imgS++
            }
        }
        return imgS
    }

    // Index of the first empty slot, or -1 if every slot holds an image
    private fun nullIndex(): Int {
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) == null) return i
        }
        return -1
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_chanel_my_issue_send_view_holder
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : RecyclerQuickAdapter<PickUpMediaEntity>(
                R.layout.tuh_dang_chanel_my_issue_send_fragment_item_album
        ) {
            override fun convert(holder: RecyclerViewHolder?, item: PickUpMediaEntity?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // One null placeholder per slot is added before the adapter is attached, so the add
        // buttons show at once.
        val size = maxPicCount()
        for (i in 0 until size) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        // Both ids must be registered for onItemChildClick to receive their taps.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
        return params
    }

    private fun onItemConvert(holder: RecyclerViewHolder?, item: PickUpMediaEntity?) {
        // Filled slots show the picture and the delete button; empty slots show only the add
        // button.
        holder?.setJsVisible(R.id.mDelete, item != null)
                ?.setJsVisible(R.id.mPic, item != null)
                ?.setJsVisible(R.id.my_send_issue_pic, item == null)
                ?.let {
                    it.setImageLocalUrl(R.id.mPic, item?.path)
                }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                mAdapter?.getItem(position)?.let {
                    mCurrentAlbumFiles.remove(it)
                }
                // Removing and then appending null shifts later images one slot left and keeps the
                // total fixed. For example, deleting slot 0 of [A, B, null] gives [B, null, null].
                mAdapter?.removeAt(position)
                mAdapter?.let {
                    it.addData(null)
                }
                return
            }
            R.id.my_send_issue_pic -> {
                // DebouncingUtils.isValid rejects quick repeated taps on the same view, and the
                // picker opens only while a slot is free.
                if (DebouncingUtils.isValid(view) && currentAvailableCount() > 0) {
                    // mContext must be an Activity here, or the cast throws.
                    PickUpMediaHolder.instance.startPickUpImage(mContext as Activity, object : CopyManager.CopyCallback {
                        override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                            if (mEntity == null) {
                                return
                            }
                            if (mCurrentAlbumFiles.add(mEntity)) {
                                // A filled tapped slot is replaced, and its old entity leaves the
                                // set. Otherwise the image goes to the first empty slot, so filled
                                // slots stay packed to the left.
                                if (mAdapter?.getItem(position) != null) {
                                    mAdapter?.getItem(position)?.let {
                                        mCurrentAlbumFiles.remove(it)
                                    }
                                    mAdapter?.setData(position, mEntity)
                                    return
                                } else {
                                    val index = nullIndex()
                                    if (index >= 0) {
                                        mAdapter?.setData(index, mEntity)
                                        return
                                    } else {
                                        // Reached only when no slot is empty.
                                        mAdapter?.setData(position, mEntity)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    fun uploadImg(res: (List<String>) -> Unit) {
        val imgLs = arrayListOf<String>()
        // Paths are gathered in slot order, skipping empty slots.
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            mAdapter?.getItem(i)?.let {
                imgLs.add(it.path)
            }
        }
        UploadImgUtil.instance.onUploadImg(mContext, imgLs, attachFragment?.lifecycleScope) {
            // Partial results are discarded. With three paths and two results back, res receives
            // an empty list, so callers get either a full result list or none.
            if (it.size >= imgLs.size) {
                res(it)
            } else {
                res(listOf())
            }
        }
    }
}

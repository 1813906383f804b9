/*
 * A horizontal strip of up to 20 picture slots. Each adapter item is either a picked
 * PickUpMediaEntity or null, and a null item is an empty slot showing the add button. Tapping the
 * add button opens the image picker through PickUpMediaHolder, and the result fills a slot. The
 * delete button removes a slot and keeps at least one empty slot. mCurrentAlbumFiles mirrors the
 * filled slots so that an equal pick is ignored, and mCallback fires after each change. uploadImg
 * sends the filled paths through UploadImgUtil and passes the result to the caller.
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

class ChargeFragmentFooterViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), OnItemChildClickListener {
    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        /**
         * Both initView and clear create this many null slots.
         */
        private const val maxPicItem = 20
    }

    /**
     *  附加fragment
     */
    var attachFragment: TheoryFragment? = null

    private var mImageLs: RecyclerView? = null

    /**
     * Insertion-ordered set of entities currently shown. A pick equal to one already here is
     * dropped, and replace, delete and clear remove entries to keep it in step with the adapter.
     */
    private val mCurrentAlbumFiles by lazy { linkedSetOf<PickUpMediaEntity>() }

    private var mAdapter: RecyclerQuickAdapter<PickUpMediaEntity>? = null

    /**
     * 回调
     */
    var mCallback: (() -> Unit)? = null

    private fun maxPicCount() = maxPicItem

    // Number of picture slots still free
    private fun currentAvailableCount() = abs(imgSize - maxPicCount())


    /**
     * Scans from the start and returns the first empty slot, or -1 when every slot is filled or
     * the adapter is not created yet.
     */
    private fun nullIndex(): Int {
        mAdapter?.itemCount?.let {
            for (index in 0 until it) {
                if (null == mAdapter?.getItem(index)) {
                    return index
                }
            }
            return -1
        }
        return -1
    }

    /**
     * An empty slot shows only the add button. A filled slot shows the delete button and the
     * picture, loaded from the entity's local path.
     */
    private fun onItemConvert(holder: RecyclerViewHolder?, item: PickUpMediaEntity?) {
        holder?.setJsVisible(R.id.mDelete, null != item)
            ?.setJsVisible(R.id.mPic, null != item)
            ?.setJsVisible(R.id.my_send_issue_pic, null == item)
            ?.also {
                it.setImageLocalUrl(R.id.mPic, item?.path)
            }

    }

    override fun getLayoutId() = R.layout.tuh_dang_chanel_charge_fragment_footer_view_holder

    override fun initView() {
        mImageLs = getMContentView()?.findViewById(R.id.mImageLs)

        mImageLs?.layoutManager = LinearLayoutManager(getMContext(), RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)

        mAdapter = object : RecyclerQuickAdapter<PickUpMediaEntity>(
            R.layout.tuh_dang_chanel_charge_fragment_money_type_albun
        ) {
            override fun convert(holder: RecyclerViewHolder, item: PickUpMediaEntity?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }

        }


        // Seeds the list with the empty slots before the adapter is attached, so the strip starts
        // with 20 add buttons.
        kotlin.run {
            var index = 0
            while (index < maxPicCount()) {
                mAdapter?.addData(null)
                index++
            }
        }


        mImageLs?.adapter = mAdapter

       // Only these two child views are routed to onItemChildClick.
       mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
       mAdapter?.setOnItemChildClickListener(this)

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {

            // The slot is removed outright rather than set to null, so the list gets shorter.
            R.id.mDelete -> {
                val t = mAdapter?.getItem(position)
                mCurrentAlbumFiles.remove(t)
                mAdapter?.removeAt(position)

                // A new empty slot is appended only when no empty slot remains. For example, with
                // 20 filled slots, deleting one leaves 19 filled slots and appends 1 empty slot.
                // With 5 filled and 15 empty slots, deleting one leaves 19 items.
                if (nullIndex() < 0) {
                    mAdapter?.addData(null)
                }
                mCallback?.invoke()

            }

            R.id.my_send_issue_pic -> {

                // DebouncingUtils rejects rapid repeat taps on the same view, so the picker is not
                // opened twice.
                if (DebouncingUtils.isValid(view)) {
                    // Free slots are 20 minus the filled count. For example, 3 pictures give 17,
                    // and 20 pictures give 0, which blocks the picker.
                    if (currentAvailableCount() > 0) {
                        PickUpMediaHolder.getInstance().startPickUpImage(
                            getMContext() as Activity, object : CopyManager.CopyCallback {
                                override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                                    mEntity?.let {
                                        // add returns false for an entity already in the set, and
                                        // then nothing changes and no callback fires.
                                        if (mCurrentAlbumFiles.add(it)) {
                                            // If the tapped slot already holds a picture, that
                                            // picture is replaced and its entity is dropped from
                                            // the set.
                                            if (mAdapter?.getItem(position) != null) {
                                                mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                                mAdapter?.setData(position, it)
                                            } else {
                                                // Otherwise the pick goes to the first empty slot,
                                                // not necessarily the tapped one. The tapped
                                                // position is used only when no empty slot exists.
                                                val index = nullIndex()
                                                if (index >= 0) {
                                                    mAdapter?.setData(index, it)
                                                } else {
                                                    mAdapter?.setData(
                                                        position,
                                                        it
                                                    )
                                                }
                                            }
                                            mCallback?.invoke()
                                        }
                                    }
                                }

                            })
                    }
                }
            }
        }
    }

    /**
     * Counts the non-null items, which is the number of pictures currently shown. Empty slots are
     * not counted.
     */
    val imgSize: Int
        get() {
            var size = 0
            mAdapter?.itemCount?.also { count ->
                var index = 0
                while (index < count) {
                    if (null != mAdapter?.getItem(index)) {
                        size++
                    }
                    ++index
                }
            }
            return size
        }

    /**
     * Collects the paths of the filled slots in display order, with an empty string for a null
     * path, and uploads them under the attached fragment's lifecycleScope.
     */
    fun uploadImg(res: ((List<String>) -> Unit)) {
        val list = mutableListOf<String>()
        mAdapter?.itemCount?.also { count ->
            var index = 0
            while (index < count) {
                mAdapter?.getItem(index)?.also {
                    val path = it.path?:""
                    list.add(path)
                }
                ++index
            }
        }
        UploadImgUtil.getInstance().onUploadImg(getMContext(), list, attachFragment?.lifecycleScope){
            // The result is passed on only when at least as many results came back as paths were
            // sent. For example, 3 paths with 2 results gives an empty list.
            if(it.size >= list.size){
                res(it)
            }else{
                res(emptyList())
            }
        }
    }

    fun clear() {

        // Back to the 20 empty slots of initView, with no pick remembered.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        repeat(maxPicCount()) { mAdapter?.addData(null) }

    }
}

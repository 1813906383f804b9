/*
 * A bottom popup that shows one image. The caller sets imgUrl, then onCreate passes it to netUrl
 * on the mPhotoView image view and wires the close button to dismiss. Dismissing calls hideSysUI
 * on the host activity.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.lxj.xpopup.core.BottomPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.core.practical.netUrl

/**
 * 页面介绍：查看图片
 *
 */
@SuppressLint("ViewConstructor")
class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    /**
     * Read only once, in onCreate, so it must be set before the popup is created; later changes do
     * not reach the view.
     */
    public var imgUrl: String = ""



    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_july_img_preview_pop
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mClose->{
                this.dismiss()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose)
            .setOnClickListener(this)

        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
    }

    override fun onDismiss() {
        super.onDismiss()
        // hideSysUI runs only when the host activity is an AppCompatActivity; other hosts are left
        // unchanged.
        if (activity is AppCompatActivity){
            activity.hideSysUI()
        }
    }
}

/*
 * Runs the online chat screen for one service work order. It hosts a message-list child fragment,
 * a text and emoji input bar, image and video upload views, and buttons to end or resume service.
 * The arguments supply the title and work id, and onCreate hands the id to the list. lazyInit asks
 * the list to load the chat info, and the list answers through onSuccess or onError and reports
 * its unfilled height through setUnfilledHeight. Every successful load re-runs upData, which picks
 * the visible controls from the order's state. All messages go through chatAdd, whose returned
 * rows are appended to the list; a service-state change is posted, then reloaded, and announced by
 * a sticky event on destroy.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.issue.IssueFragmentTheoretic
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.OnLineMsgElementListFragment
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.EventNotify
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.extra.view.FileImageView
import com.pelrovia.tukhaidang.sdk.extra.view.FileImageViewCallback
import com.pelrovia.tukhaidang.sdk.extra.view.FileVideoView
import com.pelrovia.tukhaidang.sdk.extra.view.FileVideoViewCallBack
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import java.text.BreakIterator

/**
 * Besides handling its own clicks, this fragment is the emoji picker's click and backspace
 * listener and the list fragment's callback target for load results and unfilled height.
 */
class OnLineFragment : TheoryFragment(), View.OnClickListener, OnEmojiClickListener, OnEmojiBackspaceClickListener,
    UnfilledHeight, ServiceWorkOrderChatInfo {

    companion object {
        private const val TAG = "OnLineFragment"

        /**
         * The two keys stored here are the ones onCreate reads back; a missing key becomes an
         * empty string there.
         */
        fun newInstance(mTitle: String, work_id: String): OnLineFragment {
            val result = OnLineFragment()
            result.arguments = bundleOf(
               "work_id" to work_id,
                "mTitle" to mTitle,
            )
            return result
        }
    }

    private var mTitle = ""
    private var workId = ""
    /**
     * Switched between loading, content and error by getServiceWorkOrderChatInfo, onSuccess and
     * onError.
     */
    private var mLoading: StateLayout? = null
    private var mHelper: PanelSwitchHelper? = null
    private var emojiView: EmojiView? = null
    private var mInputEd: EditText? = null
    /**
     * Overlay shown while an image or video upload runs; it is hidden when chatAdd finishes either
     * way, or when the upload returns no path.
     */
    private var mUploadLay: View? = null
    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mServiceEndUp: View? = null
    private var mChatOver: View? = null
    private var mChatFrame: View? = null
    private var mServiceGoOn: View? = null
    private var emjIcon: View? = null
    private var sendMsg: View? = null
    override fun getLayoutId(): Int = R.layout.tuh_dang_on_line_fragment

    override fun onInitView(rootView: View, savedInstanceState: Bundle?) {
        super.onInitView(rootView, savedInstanceState)
        mChatOver = rootView.findViewById(R.id.main_chat_over)
        mChatFrame = rootView.findViewById(R.id.main_chat_frame)
        mUpLoadImg = rootView.findViewById(R.id.img_v1)
        mUpLoadVideo = rootView.findViewById(R.id.video_v1)
        mUploadLay = rootView.findViewById(R.id.mUploadLay)
        mServiceEndUp = rootView.findViewById(R.id.july_end_up_service)
        mServiceGoOn = rootView.findViewById(R.id.july_service_go_on)
        mInputEd = rootView.findViewById(R.id.mInputEd)
        emjIcon = rootView.findViewById(R.id.emj_icon)
        sendMsg = rootView.findViewById(R.id.sendMsg)
        mLoading = rootView.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)
        // mTitle was already filled from the arguments in onCreate.
        rootView.findViewById<TextView>(R.id.mTitle)?.text = mTitle
        // Each of these five ids is routed to onClick below.
        intArrayOf(
            R.id.mNavBack,
            R.id.issue_title,
            R.id.july_service_go_on,
            R.id.july_end_up_service,
            R.id.sendMsg
        ).forEach {
            rootView.findViewById<View>(it).setOnClickListener(this)
        }
        // The helper has to exist before the next line passes it to the list, or the list would
        // receive null.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)
        // The Send action closes any open panel or keyboard before sending; returning false leaves
        // the event unconsumed.
        mInputEd?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            false

        }
        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this
        mUpLoadImg?.callBack = object : FileImageViewCallback {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: List<String>) {
                // Only the first returned path is sent; any others are ignored. A failed upload
                // (no path) ends the overlay here, as chatAdd does otherwise.
                if (ls.isNotEmpty()) chatAdd("1", ls[0]) else mUploadLay?.visibility = View.GONE
            }
        }
        mUpLoadVideo?.callBack = object : FileVideoViewCallBack {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: List<String>) {
                // Same as the image callback, but with content type "2" for video.
                if (ls.isNotEmpty()) chatAdd("2", ls[0]) else mUploadLay?.visibility = View.GONE
            }
        }
    }

    /**
     * Guards onSuccess so the child list is put into its container once, although onSuccess runs
     * again after every reload.
     */
    private var isListMsg = false

    /**
     * Created together with this fragment, so onCreate can give it the work id and onInitView can
     * wire it up before onSuccess attaches it.
     */
    private val mMsgList = OnLineMsgElementListFragment.newInstance()


    /**
     * contentType is "0" for text from sendTxtMsg, "1" for an image and "2" for a video. The work
     * id comes from the loaded chat info rather than the workId field, so before any info has
     * loaded an empty id is sent. Both outcomes hide the upload overlay and close the panel; only
     * success appends the returned rows to the list.
     */
    private fun chatAdd(
        contentType: String,
        content: String,
    ) {
        HttpUtils.newInstance().onUrl("/kkservingWoOrChAdd")
            .addParam("contenttype", contentType)
            .addParam("content", content)
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .post(_mActivity, DataModel(ChatAddListBean::class.java)) { result ->
                result?.onSuccess {
                    mUploadLay?.visibility = View.GONE
                    mMsgList.addChatModel(it.dataS?.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                }
                result?.onFailure {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, it.message)
                }
            }


    }

    /**
     * Only starts the load; the outcome comes back through onSuccess or onError.
     */
    private fun getServiceWorkOrderChatInfo() {
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    override fun lazyInit() {
        super.lazyInit()
        // An error screen's retry re-runs the same load.
        mLoading?.setMRetryAction {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        // The list gets the id here, before its first load is requested from lazyInit.
        mMsgList.setWorkId(workId)
    }

    /**
     * Each call redraws the controls from the list's latest chat info.
     */
    override fun onSuccess() {
        mLoading?.showContent()
        upData(mMsgList.getChatInfo())
        if (!isListMsg) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }
    }

    /**
     * The error text from the list is shown on the state layout's error view.
     */
    override fun onError(msg: String) {
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    private fun onCreatePanelSwitchHelper() {
        // The helper is built once per fragment instance; later calls keep the existing one.
        if (mHelper != null) return
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true)
            .addEditTextFocusChangeListener {
                // When the input gains focus the list scrolls to its newest message.
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addViewClickListener {
                onClickBefore { view ->
                    when (view?.id) {
                        emjIcon?.id -> {
                            // A tap on the emoji icon also scrolls to the bottom before the panel
                            // opens.
                            mMsgList.scrollToBottom()
                        }
                    }
                }
            }
            .addKeyboardStateListener {
                onKeyboardChange { visible, _ ->
                    if (visible) {
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }
            .addPanelChangeListener {
                onKeyboard {
                    emjIcon?.isSelected = false
                }
                onNone {
                    emjIcon?.isSelected = false
                }
                onPanel { panel ->
                    emjIcon?.isSelected = panel?.bindingTriggerViewId == emjIcon?.id
                }
                // Only the emoji panel is handled. A positive height resizes the picker's frame
                // and sets the picker up with this fragment as click and backspace listener, a
                // transparent theme, no recents and no search. A height of zero or less tears it
                // down. Setup repeats on every size change.
                onPanelSizeChange { panel, _, _, _, _, newHeight ->
                    if (panel?.bindingTriggerViewId == emjIcon?.id && panel is PanelView) {
                        if (newHeight > 0) {
                            val view = panel.findViewById<View>(R.id.emojiViewFrame)
                            val layoutParams = view.layoutParams
                            layoutParams.height = newHeight
                            view.layoutParams = layoutParams
                            val emojiView = panel.findViewById<EmojiView>(R.id.emojiView)
                            this@OnLineFragment.emojiView = emojiView
                            emojiView?.let {
                                it.setUp(
                                    view,
                                    this@OnLineFragment,
                                    this@OnLineFragment,
                                    null,
                                    EmojiTheming(Color.TRANSPARENT),
                                    NoRecentEmoji,
                                    NoSearchEmoji
                                )
                            }
                        } else {
                            emojiView?.tearDown()
                            emojiView = null
                        }
                    }
                }
            }
            .addContentScrollMeasurer {
                // The list's reported unfilled height is taken off the scroll distance: a distance
                // of 600 with 200 unfilled scrolls the content by 400.
                getScrollDistance { distance -> distance - unfilledHeight }
                getScrollViewId { R.id.listMsg }
            }

            .build()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both buttons send the same request; the state sent depends on the chat info, not on
            // which button was tapped. isServiceChange is set on the tap, before the request's
            // outcome is known.
            R.id.july_service_go_on,
            R.id.july_end_up_service -> {
                upDataService()
                isServiceChange = true
            }

            R.id.sendMsg -> {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }

            R.id.mNavBack -> {
                pop()
            }

            R.id.issue_title -> {
                // Taps on the same view within 2000 ms of a valid one are ignored.
                if (DebouncingUtils.isValid("OnLineFragment-${v?.id}", 2000L)) {
                    start(IssueFragmentTheoretic.newInstance(TuhDangScrip.getContext().getString(R.string.tuh_dang_issue_title)))
                }
            }

        }
    }

    override fun onBackPressedSupport(): Boolean {
        // The first back press only closes an open panel or keyboard if the helper handles it;
        // otherwise the fragment pops. True is returned either way, so the back press is always
        // handled here.
        if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            return true
        }
        pop()
        return true
    }

    private fun sendTxtMsg() {
        val inputText = mInputEd?.text?.toString() ?: ""
        // Empty input sends nothing; the field is cleared before the request goes out.
        if (inputText.isEmpty()) return
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("0", inputText)
    }

    /**
     * Read only in onDestroy, to decide whether to post the refresh event.
     */
    private var isServiceChange = false

    /**
     * Every call first restores the fully enabled input bar and hides the chat-over view. Waiting
     * and handling both show the end-service button. Hand-over disables input and uploads and
     * shows the resume button. A null or other state leaves the two service buttons as they
     * already were.
     */
    private fun upData(response: OnLineBean?) {
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatFrame?.isEnabled = true
        mChatOver?.visibility = View.GONE
        if (response?.onWaiting() == true) {
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        } else if (response?.isHanding() == true) {
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        } else if (response?.isHandOver() == true) {
            mServiceGoOn?.visibility = View.VISIBLE
            mInputEd?.inputType = InputType.TYPE_NULL
            mServiceEndUp?.visibility = View.GONE
            mUpLoadImg?.visibility = View.GONE
            mUpLoadVideo?.visibility = View.GONE
            emjIcon?.visibility = View.INVISIBLE
            mChatFrame?.isEnabled = false
            mChatOver?.visibility = View.VISIBLE
            sendMsg?.visibility = View.GONE
        }
    }

    /**
     * Sends state 2 when the chat info says serviceEndUp, else 1. Success reloads the chat info,
     * which reaches upData again through onSuccess.
     */
    private fun upDataService() {
        HttpUtils.newInstance().onUrl("/kkservingWoOrChState")
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .addParam("state", if (mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1)
            .posString(_mActivity, true) { result ->
                result?.onSuccess {
                    getServiceWorkOrderChatInfo()
                }
                result?.onFailure {
                    ToastView.toastInfo(_mActivity, it.message)
                }
            }

    }


    /**
     * Starts at 0, so nothing is subtracted from scrolling until the list reports a value.
     */
    private var unfilledHeight = 0
    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        this.unfilledHeight = newUnfilledHeight
    }

    override fun onEmojiClick(emoji: Emoji) {
        // The emoji is appended to the end of the text, not inserted at the cursor, and the cursor
        // is then moved to the end.
        val newBuilder = StringBuilder(mInputEd?.text ?: "").append(emoji.unicode)
        val text = newBuilder.toString()
        mInputEd?.setText(text)
        mInputEd?.setSelection(text.length)
    }

    override fun onEmojiBackspaceClick() {
        val stringBuilder = StringBuilder(mInputEd?.text ?: "")
        // On empty text nothing happens. Otherwise the last character of the field is dropped, not
        // the one at the cursor: a whole emoji, however many chars it takes.
        val characters = BreakIterator.getCharacterInstance().apply { setText(stringBuilder.toString()) }
        // Example: "ab" followed by an emoji taking two chars has length 4; preceding(4) gives 2,
        // leaving "ab".
        if (stringBuilder.isNotEmpty()) mInputEd?.setText(
            stringBuilder.substring(
                0,
                characters.preceding(stringBuilder.length)
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both upload callbacks are detached, so the upload views keep no reference back to this
        // fragment.
        mUpLoadImg?.callBack = null
        mUpLoadVideo?.callBack = null
        if (isServiceChange) {
            // Service state was changed here, so ask listeners to refresh
            EventNotify.getInstance().with(MyHistoryListBean.To_Refresh).postStickyData("")
        }
    }

}

/*
 * Keeps one work order's message list in step with the server and with a local LitePal cache.
 * Calls need withFragment and workId set first, and loading the cache before any server call lets
 * msgSet exclude messages that are already cached. getHistoryFromService starts the repeating poll
 * in chatLsLooperFromService whether its request succeeds or fails. Every message from the cache,
 * history or a poll passes through msgSet, so each chat id reaches the callback at most once.
 * Results flow out through DataRepositoryCallback and ServiceWorkOrderChatInfo, and onDestroy
 * drops those listeners and writes the current list back to the cache.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.util

import android.content.Context
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.CommentModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.data_base.LitePalHelper
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Loads, caches and polls the chat messages of one work order.
 */
class DataRepository {
    companion object {
        /**
         * Besides logging, TAG is part of the cache key in onKeyTag, so changing it makes
         * previously saved messages unreachable.
         */
        private const val TAG = "OnLineMsgListFragment"
    }
    /**
     * The only polling coroutine; chatLsLooperFromService cancels it before starting a new one, so
     * one repository runs at most one loop.
     */
    private var job: Job? = null
    private var mFragment: TheoryFragment? = null
    /**
     * Sent as work_id on every request and used in the cache key, so it must be set before loading
     * or polling.
     */
    var workId: String = ""
    /**
     * Chat ids already handed out; HashSet.add returns false for a repeat, which is how addChatLs
     * drops duplicates.
     */
    private val msgSet = HashSet<String>()//id的索引

    private var mRepositoryCallback: DataRepositoryCallback? = null

    /**
     * The first poll result is shown at once; later ones wait dataTime seconds after updating read
     * states.
     */
    var isFirstReadStatusLoader = true

    /**
     * Replaced by getServiceWorkOrderChatInfo and by every poll; onLoopTime supplies the poll
     * interval in seconds.
     */
    var info: OnLineBean? = null

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    fun withFragment(mFragment: TheoryFragment) {
        this.mFragment = mFragment
    }

    /**
     * The interval is read once per start: onLoopTime 3 gives 3000 ms, and a null info gives 2000
     * ms. A later update to info only takes effect on the next restart. If withFragment was never
     * called, job stays null and nothing polls. The loop ends when job or the fragment's
     * lifecycleScope is cancelled, at the delay suspension point.
     */
    fun chatLsLooperFromService(context: Context) {
        job?.cancel()
        val loopTime = (info?.onLoopTime() ?: 2) * 1000L
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            for (i in 0 until Integer.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFromService(context)
                delay(loopTime)
            }
        }

    }

    /**
     * Asks for messages after the last shown chat, with an empty chat_id when there is none.
     * Unread ids are joined with ", ", so ids a and b are sent as "a, b".
     */
    private fun onChatLsFromService(context: Context) {
        val lastChatInfo: ChatListBean? = mRepositoryCallback?.lastChat
        val chatId = lastChatInfo?.chatId ?: ""
        val unRead: List<ChatListBean>? = mRepositoryCallback?.chatListUnRead
        val unReadList: ArrayList<String?> = ArrayList()
        if (unRead != null) {
            for (bean in unRead) {
                unReadList.add(bean.chatId)
            }
        }
        HttpUtils.newInstance().onUrl("/kkservingWoOrChListNext").addParam("work_id", workId).addParam("chat_id", chatId).addParam("noreadList", unReadList.joinToString())
                .post(context, DataModel(ChatListBeanLs::class.java)) {
            if (it != null && it.isSuccess) {
                val res = it.getOrNull()
                @Suppress("UNCHECKED_CAST")
                res as CommentModel<ChatListBeanLs>

                val readList = res.dataS?.readList
                // Stays empty when readList is null, so refreshReadList always receives a map.
                val map: MutableMap<String, String> = LinkedHashMap()
                if (readList != null) {
                    // readList is serialized and parsed again to get a typed Map<String, String>
                    // through TypeBuilder.
                    val readMap: Map<String, String> = GsonUtils.fromJson(GsonUtils.toJson(readList),
                            TypeBuilder.newInstance(MutableMap::class.java)
                                    .addTypeParam(String::class.java)
                                    .addTypeParam(String::class.java)
                                    .build())
                    map.putAll(readMap)
                }

                // UI updates run on Main. This coroutine is not a child of job, so cancelling job
                // does not stop a pending one.
                mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                    mRepositoryCallback?.refreshReadList(map)
                    if (!isFirstReadStatusLoader) {
                        // A dataTime of 2 waits 2000 ms between refreshing read states and adding
                        // new messages; a missing dataTime waits 1000 ms.
                        val loopTime = ((res.dataS?.dataTime) ?: 1) * 1000L
                        delay(loopTime)
                    }
                    isFirstReadStatusLoader = false
                    val list = res.dataS?.list
                    if (!list.isNullOrEmpty()) {
                        mRepositoryCallback?.chatListLooper(addChatLs(res.dataS?.list))
                    }
                    // Set even when the response has no info, so info can become null.
                    info = res.dataS?.info
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
            }
        }
    }

    /**
     * Success stores info and calls onSuccess; a failure with an exception reports its message, or
     * "" when it has none.
     */
    fun getServiceWorkOrderChatInfo(context: Context) {
        HttpUtils.newInstance().onUrl("/kkservingWoOrChInfo").addParam("work_id", workId)
                .post(context, DataModel(OnLineBeanInfo::class.java)) {
            if (it != null && it.isSuccess) {
                val res = it.getOrNull()
                @Suppress("UNCHECKED_CAST")
                res as CommentModel<OnLineBeanInfo>
                info = res.dataS?.info
                mServiceWorkOrderChatInfo?.onSuccess()
            }
            it?.exceptionOrNull()?.apply {
                mServiceWorkOrderChatInfo?.onError(message ?: "")
            }
        }

    }

    /**
     * Fetches messages older than the first one shown, sorted ascending by chatIdNum. Both
     * outcomes restart polling. showToast only controls the error toast.
     */
    fun getHistoryFromService(context: Context, showToast: Boolean) {
        val firstChatInfo: ChatListBean? = mRepositoryCallback?.firstChat
        val chatId = firstChatInfo?.chatId ?: ""
        HttpUtils.newInstance().onUrl("/kkservingWoOrChListPre").addParam("work_id", workId).addParam("chat_id", chatId)
                .post(context, DataModel(ChatListBeanLs::class.java)) {
            if (it != null && it.isSuccess) {
                val res = it.getOrNull()
                @Suppress("UNCHECKED_CAST")
                res as CommentModel<ChatListBeanLs>
                mRepositoryCallback?.chatFormer(addChatLs(res.dataS?.list?.sortedBy { it.chatIdNum() }))
                chatLsLooperFromService(context)
            }
            it?.exceptionOrNull()?.apply {
                if (showToast) {
                    ToastView.toastInfo(TuhDangScrip.getContext(), message)
                }

                // On failure the callback still gets a result, as an empty list.
                mRepositoryCallback?.chatFormer(emptyList())
                chatLsLooperFromService(context)
            }
        }
    }

    var mUnfilledHeight: UnfilledHeight? = null

    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null

    /**
     * Registering each cached id in msgSet keeps later server copies of those messages out of the
     * list. A message with no chat id registers "".
     */
    fun getCacheFromLocal(res: (ls: List<OnLineMsgBean>) -> Unit) {
        val ls = ArrayList<OnLineMsgBean>()
        LitePalHelper
                .withLitePalHelper()
                .findOnLineMsg(onKeyTag()) {
                    it.forEach { msgBean ->
                        val chatId = msgBean.mChatModel?.chatId ?: ""

                        msgSet.add(chatId)
                        ls.add(msgBean)
                    }
                    Log.d(TAG, "getCacheFromLocal: $ls")
                    res(ls)
                }
    }

    /**
     * Returns only messages whose chat id is new. When OnLineMsgBean.onCreate returns null, that
     * id still stays marked as seen.
     */
    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> = ArrayList<OnLineMsgBean>().apply {
        list?.forEach {
            Log.d(TAG, "addChatLs: ${GsonUtils.toJson(it)}")
            if (msgSet.add(it.chatId)) {
                OnLineMsgBean.onCreate(it)?.apply {
                    add(this)
                }
            }
        }

    }

    /**
     * Does not cancel job; polling stops when the fragment's lifecycleScope is cancelled. An empty
     * collection skips the save.
     */
    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty()) {
            onSave(ls)
        }
    }


    private fun onSave(list: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper().saveOnLineMsg(onKeyTag(), list)
    }

    /**
     * For user u1 and workId w9 the key is "OnLineMsgListFragment-u1-w9".
     */
    private fun onKeyTag():String{
        return "$TAG-${TuhDangSaver.getUserid()}-$workId"
    }


}

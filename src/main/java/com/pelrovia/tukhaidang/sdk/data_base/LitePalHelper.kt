/*
 * Stores a list of OnLineMsgBean for each id as one JSON string in an OnLineMsgBeanWrapper row,
 * and reads it back. saveOnLineMsg serialises the whole collection and upserts the row keyed by
 * indexId. findOnLineMsg loads that row asynchronously and rebuilds each element into the concrete
 * bean class picked by its itemType. Results and outcomes are reported only through LitePal async
 * listeners.
 */
package com.pelrovia.tukhaidang.sdk.data_base

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

class LitePalHelper {

    companion object {
        private const val TAG = "LitePalHelper"

        /**
         * Synchronized so that two threads calling at once cannot each create a separate instance.
         */
        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            if (mInstance == null) {
                mInstance = LitePalHelper()
            }

            return mInstance!!
        }

        @Volatile
        private var mInstance: LitePalHelper? = null
    }

    /**
     * Saves synchronously with saveOrUpdate and then starts an asynchronous save whose result is
     * only logged.
     */
    private fun baseSave(support: LitePalSupport) {
        support.saveOrUpdate()
        support.saveAsync()
            .listen {
                Log.d(TAG, "baseSave: $it")
            }
    }

    /**
     * res receives an empty list when no row matches, the data is not a JSON array, or no item has
     * a known itemType.
     */
    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val modelList : ArrayList<OnLineMsgBean> = arrayListOf()
        Log.d(TAG, "findOnLineMsg: mId $mId")
        LitePal
            .where("indexId = ?", mId)
            .findAsync(OnLineMsgBeanWrapper::class.java)
            .listen {
                Log.d(TAG, "findOnLineMsg: it $it")
                // Only the first row returned for mId is read.
                if (it.isNotEmpty()){
                    val data = it.first().data
                    Log.d(TAG, "findOnLineMsg: $data")
                    try {
                        JsonParser().parse(data).let { element ->
                            if (element is JsonArray){
                                for (item in element) {
                                    if (item is JsonObject){
                                        // Throws if itemType is missing or not numeric. The catch
                                        // then ends the loop, but items added before that point
                                        // are still passed to res.
                                        val itemType = item["itemType"].asInt
                                        // the last model with a matching itemType decides the target class
                                        var model: OnLineMsgBean? = null
                                        OnLineMsgBean.modelList().forEach { bean ->
                                            if (itemType == bean.itemType){
                                                model = bean
                                            }
                                        }
                                        // Converts the item to JSON text and back so Gson can
                                        // build the chosen bean's runtime class. Items with an
                                        // unknown itemType are dropped.
                                        model?.let { bean ->
                                            modelList.add(
                                                GsonUtils.fromJson(
                                                    GsonUtils.toJson(item),
                                                    bean::class.java
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

                // Called even after a parse failure, with whatever items were collected up to that
                // point.
                res(modelList)
            }
    }

    /**
     * Updates the row whose indexId equals mId, or inserts one if none exists. Each id therefore
     * keeps a single snapshot that replaces the earlier list rather than adding to it.
     */
    fun saveOnLineMsg(mId: String, msgs: Collection<OnLineMsgBean>) {
        OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(msgs))
            .saveOrUpdateAsync("indexId = ?", mId)
            .listen {
                Log.d(TAG, "saveOnLineMsg: it $it")
            }
    }

}

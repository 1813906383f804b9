package com.pelrovia.tukhaidang.sdk.core.practical.callback

/**
 * One callback per tag: a later addCallback with the same tag replaces the earlier one.
 */
class CallbackManager private constructor() {

    private val mCallbacks = HashMap<String, Callback>()

    fun addCallback(tag: String, callback: (Any?) -> Unit) {
        mCallbacks[tag] = Callback(callback)
    }

    fun getCallback(tag: String): Callback? = mCallbacks[tag]

    fun removeCallback(tag: String) {
        mCallbacks.remove(tag)
    }

    class Callback(private val mCall: (Any?) -> Unit) {
        fun executeCallback(args: Any?) = mCall(args)
    }

    companion object {
        private val mInstance = CallbackManager()

        @JvmStatic
        fun getInstance() = mInstance
    }
}

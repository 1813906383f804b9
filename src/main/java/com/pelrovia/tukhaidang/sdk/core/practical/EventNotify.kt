package com.pelrovia.tukhaidang.sdk.core.practical

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Event bus by key over LiveData: the last posted value stays and reaches a sticky observer that
 * comes later.
 */
class EventNotify private constructor() {

    private val mEvents = HashMap<String, Event>()

    fun with(key: String): Event = synchronized(mEvents) {
        mEvents.getOrPut(key) { Event() }
    }

    class Event : MutableLiveData<Any?>() {

        /**
         * Not sticky: a value posted before this call is skipped, later ones arrive.
         */
        fun observerSticky(owner: LifecycleOwner, isSticky: Boolean, observer: Observer<Any?>) {
            var skip = !isSticky && value != null
            observe(owner) {
                if (skip) skip = false else observer.onChanged(it)
            }
        }

        fun postStickyData(data: Any?) = postValue(data)
    }

    companion object {
        private val mInstance = EventNotify()

        @JvmStatic
        fun getInstance() = mInstance
    }
}

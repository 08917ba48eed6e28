/*
 * Tells JavaScript which page a view has selected, as a pooled React Native event with one
 * position value. obtain reuses a released instance when the pool has one, otherwise it creates
 * one, and fills it through fillData. onDispose clears the map before returning the object to the
 * pool.
 */
package com.zalrivel.hkapp.react.components.xbanner.events

import androidx.core.util.Pools
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageSelectedEvent : Event<PageSelectedEvent>() {

    private var eventData: WritableMap? = null

    private fun fillData(viewTag: Int, position: Int) {
        super.init(viewTag)
        eventData = Arguments.createMap()
        eventData?.apply {
            putInt("position", position)
        }
    }

    override fun onDispose() {
        eventData = null
        pool.release(this)
    }

    /**
     * A null emitter means nothing is sent.
     */
    override fun dispatch(rctEventEmitter: RCTEventEmitter?) {
        rctEventEmitter?.receiveEvent(viewTag, eventName, eventData)
    }

    override fun getEventName(): String {
        return "topPageSelected"
    }

    companion object {
        private val pool = Pools.SynchronizedPool<PageSelectedEvent>(3)

        fun obtain(viewTag: Int, position: Int): PageSelectedEvent {
            return (pool.acquire() ?: PageSelectedEvent()).also { it.fillData(viewTag, position) }
        }
    }
}

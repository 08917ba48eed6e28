/*
 * Sends a view's page scroll state to JavaScript under topPageScrollStateChanged as a single
 * integer. Events are taken from and returned to a shared pool that keeps at most three, so
 * fillData must reset every field on reuse.
 */
package com.zalrivel.hkapp.react.components.xbanner.events

import androidx.core.util.Pools
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageScrollStateEvent : Event<PageScrollStateEvent>() {

    private var eventData: WritableMap? = null

    private fun fillData(viewTag: Int, state: Int) {
        super.init(viewTag)
        eventData = Arguments.createMap()
        eventData?.apply {
            putInt("state", state)
        }
    }

    /**
     * Returning false keeps every state change, so consecutive changes are never collapsed into
     * one.
     */
    override fun canCoalesce(): Boolean = false

    override fun getCoalescingKey(): Short = 0

    override fun onDispose() {
        eventData = null
        pool.release(this)
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter?) {
        rctEventEmitter?.receiveEvent(viewTag, eventName, eventData)
    }

    override fun getEventName(): String {
        return "topPageScrollStateChanged"
    }

    companion object {
        /**
         * When three instances are already held, release does not keep the extra one.
         */
        private val pool = Pools.SynchronizedPool<PageScrollStateEvent>(3)

        fun obtain(viewTag: Int, state: Int): PageScrollStateEvent {
            return (pool.acquire() ?: PageScrollStateEvent()).also { it.fillData(viewTag, state) }
        }
    }
}

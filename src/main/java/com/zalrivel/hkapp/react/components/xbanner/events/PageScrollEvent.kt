/*
 * Reports page scroll progress for a view to JavaScript as a pooled React Native event holding
 * position, positionOffset and positionOffsetPixels. obtain takes an instance from a pool of up to
 * three released events, or creates one, and fills it. onDispose empties it and returns it to the
 * pool.
 */
package com.zalrivel.hkapp.react.components.xbanner.events

import androidx.core.util.Pools
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageScrollEvent : Event<PageScrollEvent>() {

    private var eventData: WritableMap? = null

    private fun fillData(viewTag: Int, position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.init(viewTag)
        eventData = Arguments.createMap()
        eventData?.apply {
            putInt("position", position)
        }
        // WritableMap has no float setter, so the offset is widened to double; a Float 0.25
        // arrives as 0.25.
        eventData?.putDouble("positionOffset", positionOffset.toDouble())
        eventData?.putInt("positionOffsetPixels", positionOffsetPixels)
    }

    /**
     * Each scroll step is delivered on its own rather than merged with an earlier one, so the
     * coalescing key below is never used.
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
        return "topPageScrolled"
    }

    companion object {
        private val pool = Pools.SynchronizedPool<PageScrollEvent>(3)

        fun obtain(viewTag: Int, position: Int, positionOffset: Float, positionOffsetPixels: Int): PageScrollEvent {
            return (pool.acquire() ?: PageScrollEvent()).also { it.fillData(viewTag, position, positionOffset, positionOffsetPixels) }
        }
    }
}

/*
 * Carries a banner click from native code to JavaScript as a React Native view event, with
 * position, jumpType and jumpValue. obtain reuses a pooled instance or makes a new one and fills
 * it. onDispose clears the data and puts the object back, so one instance can serve many clicks.
 */
package com.zalrivel.hkapp.react.components.xbanner.events

import androidx.core.util.Pools
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class BannerClickEvent : Event<BannerClickEvent>() {

    private var eventData: WritableMap? = null

    /**
     * Must run on every obtained instance, pooled or new, because init resets the base event to
     * this view tag. Null jump values are stored as nulls in the map.
     */
    private fun fillData(
        viewTag: Int,
        position: Int,
        jumpType: String?,
        jumpValue: String?
    ) {
        super.init(viewTag)
        eventData = Arguments.createMap()
        eventData?.apply {
            putInt("position", position)
        }
        eventData?.putString("jumpType", jumpType)
        eventData?.putString("jumpValue", jumpValue)
    }

    override fun onDispose() {
        eventData = null
        pool.release(this)
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter?) {
        rctEventEmitter?.receiveEvent(viewTag, eventName, eventData)
    }

    override fun getEventName(): String {
        return "topClick"
    }

    companion object {
        private val pool = Pools.SynchronizedPool<BannerClickEvent>(3)

        fun obtain(
            viewTag: Int,
            position: Int,
            jumpType: String?,
            jumpValue: String?
        ): BannerClickEvent {
            return (pool.acquire() ?: BannerClickEvent()).also { it.fillData(viewTag, position, jumpType, jumpValue) }
        }
    }
}

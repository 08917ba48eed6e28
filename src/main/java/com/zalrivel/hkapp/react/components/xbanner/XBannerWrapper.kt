/*
 * Extends XBanner so that its clicks and page changes reach JS. Listeners installed at
 * construction turn each one into an event tagged with this view's id and sent through the
 * UIManagerModule event dispatcher. A flag is set around page changes driven from JS so they do
 * not come back as page-selected events. Scroll and scroll-state events are still sent for those
 * moves.
 */
package com.zalrivel.hkapp.react.components.xbanner

import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.EventDispatcher
import com.zalrivel.hkapp.react.components.xbanner.events.BannerClickEvent
import com.zalrivel.hkapp.react.components.xbanner.events.PageScrollEvent
import com.zalrivel.hkapp.react.components.xbanner.events.PageScrollStateEvent
import com.zalrivel.hkapp.react.components.xbanner.events.PageSelectedEvent
import com.stx.xhb.xbanner.XBanner

class XBannerWrapper constructor(reactContext:ReactContext, attrs:AttributeSet?=null, defStyleAttr:Int = 0)
    :XBanner(reactContext,attrs,defStyleAttr){

    private var eventDispatcher: EventDispatcher? = null
    // Set while the current item is changed from JS, so no page-selected event is sent back
    private var settingCurrentItem = false

    init {
        // The dispatcher is fetched once here, and every listener skips its dispatch while it is
        // null.
        eventDispatcher = reactContext.getNativeModule(UIManagerModule::class.java).eventDispatcher
        setOnItemClickListener(ItemClickListener())
        setOnPageChangeListener(PageChangeListener())
    }

    fun setCurrentItemSilently(position:Int, smoothScroll: Boolean = false){
        // The flag only hides a selection that is reported synchronously inside the call below, so
        // it must be set before the call and cleared after it.
        settingCurrentItem = true
        super.setBannerCurrentItem(position,smoothScroll)
        settingCurrentItem = false
    }

    fun setMinScrollDistance(minScrollDistance:Int){
        // Has no effect while the inner view pager is null, and the getter then reports 0.
        viewPager?.minScrollDistance = minScrollDistance
    }

    fun getMinScrollDistance() =
        viewPager?.minScrollDistance?:0

    inner class ItemClickListener : XBanner.OnItemClickListener {
        override fun onItemClick(banner: XBanner, model: Any?, view: View?, position: Int) {
            if (model is BannerInfo) {
                // Click events carry the page position and the banner's jump type and value.
                // Models that are not BannerInfo send nothing.
                eventDispatcher?.dispatchEvent(BannerClickEvent.obtain(banner.id,position,model.jumpType,model.jumpValue))
            }
        }
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {
            eventDispatcher?.dispatchEvent(PageScrollStateEvent.obtain(this@XBannerWrapper.id,state))
        }

        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            eventDispatcher?.dispatchEvent(PageScrollEvent.obtain(this@XBannerWrapper.id,position,offset,offsetPixels))
        }

        override fun onPageSelected(position: Int) {
            if (!settingCurrentItem){
                eventDispatcher?.dispatchEvent(PageSelectedEvent.obtain(this@XBannerWrapper.id,position))
            }
        }
    }

}

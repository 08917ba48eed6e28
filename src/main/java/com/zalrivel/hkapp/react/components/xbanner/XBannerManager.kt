/*
 * Exposes XBannerWrapper to JS as the "XBannerAndroid" view. The bannerData prop rebuilds the
 * banner list and sets up the widget, while current and minScrollDistance pass straight to the
 * wrapper. Events the wrapper sends under top-prefixed names are mapped here to JS callback props.
 * ScalePageTransformer shrinks pages in height as they move away from the center.
 */
package com.zalrivel.hkapp.react.components.xbanner

import android.view.View
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.zalrivel.hkapp.R
import com.stx.xhb.xbanner.transformers.BasePageTransformer

class XBannerManager : ViewGroupManager<XBannerWrapper>() {

    override fun createViewInstance(reactContext: ThemedReactContext): XBannerWrapper {
        return XBannerWrapper(reactContext)
    }

    override fun addEventEmitters(reactContext: ThemedReactContext, view: XBannerWrapper) {
        super.addEventEmitters(reactContext, view)
    }

    override fun getName(): String {
        return "XBannerAndroid"
    }

    /**
     * Each key has to match the event name the dispatched event reports, and registrationName is
     * the JS prop that receives it.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        return MapBuilder.of(
            "topClick", MapBuilder.of("registrationName", "onClick"),
            "topPageScrollStateChanged", MapBuilder.of("registrationName", "onPageScrollStateChanged"),
            "topPageScrolled", MapBuilder.of("registrationName", "onPageScrolled"),
            "topPageSelected", MapBuilder.of("registrationName", "onPageSelected")
        )
    }

    @ReactProp(name = "bannerData")
    fun setBannerData(banner: XBannerWrapper, bannerData: ReadableArray) {
        val xBannerInfoList = ArrayList<BannerInfo>()
        for (i in 0 until bannerData.size()) {
            val xBannerInfoMap = bannerData.getMap(i)
            // A null array entry still gives a BannerInfo with id 0 and null strings, so the list
            // is always as long as the array.
            val id = xBannerInfoMap?.getInt("id") ?: 0
            val name = xBannerInfoMap?.getString("name")
            val jumpType = xBannerInfoMap?.getString("jumpType")
            val jumpValue = xBannerInfoMap?.getString("jumpValue")
            val imgUrl = xBannerInfoMap?.getString("imgUrl")
            val xBannerInfo = BannerInfo(id, name, jumpType, jumpValue, imgUrl)
            xBannerInfoList.add(xBannerInfo)
        }
        
        // 设置 XBanner 配置
        with(banner) {
            setPointsIsVisible(false)
            setIsClipChildrenMode(true)
            setClipChildrenModeLessThree(true)
            
            // 设置数据和适配器
            loadImage(BannerImageLoader(xBannerInfoList))
            // The loader gets this same list, so its single-banner width rule sees exactly the
            // items being displayed.
            setBannerData(R.layout.xbanner_custom_item, xBannerInfoList)
            setCustomPageTransformer(ScalePageTransformer())
        }
    }

    @ReactProp(defaultInt = 0, name = "current")
    fun setCurrent(banner: XBannerWrapper, current: Int) {
        // Moves to the page without sending a page-selected event back to JS, which keeps the prop
        // from looping through onPageSelected.
        banner.setCurrentItemSilently(current)
    }

    @ReactProp(defaultInt = 10, name = "minScrollDistance")
    fun setMinScrollDistance(banner: XBannerWrapper, minScrollDistance: Int) {
        banner.setMinScrollDistance(minScrollDistance)
    }

    class ScalePageTransformer : BasePageTransformer() {
        override fun handleInvisiblePage(view: View, position: Float) {
            view.scaleY = 0.95f
        }

        override fun handleLeftPage(view: View, position: Float) {
            // Height scales linearly from 1 at the center to 0.95 at one page away. For example,
            // position -0.5 gives 0.5 * 0.05 + 0.95 = 0.975.
            view.scaleY = (1 - Math.abs(position)) * (1 - 0.95f) + 0.95f
        }

        override fun handleRightPage(view: View, position: Float) {
            // Mirror of the left case for positions 0 to 1. Position 0.2 gives 0.8 * 0.05 + 0.95 =
            // 0.99.
            view.scaleY = (1 - position) * (1 - 0.95f) + 0.95f
        }
    }
}

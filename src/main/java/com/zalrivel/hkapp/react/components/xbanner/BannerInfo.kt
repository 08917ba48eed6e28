/*
 * Holds one banner entry as read from JS and hands it to XBanner. A null image URL or name becomes
 * an empty string, so the library never gets null from either getter.
 */
package com.zalrivel.hkapp.react.components.xbanner

import com.stx.xhb.xbanner.entity.BaseBannerInfo

data class BannerInfo(
    private val bannerId: Int,
    private val name:String?,
    val jumpType: String?,
    val jumpValue: String?,
    val imgUrl:String?):BaseBannerInfo{
    val nonNullImgUrl get() = imgUrl?:""
    override fun getXBannerUrl(): Any {
        return nonNullImgUrl
    }

    override fun getXBannerTitle(): String {
        return name?:""
    }

    override fun toString(): String {
        return "XBannerInfo(id=$bannerId, name=$name, jumpType=$jumpType, jumpValue=$jumpValue, imgUrl=$imgUrl)"
    }
}

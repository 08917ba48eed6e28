/*
 * Fills each XBanner page with its banner image. XBanner calls loadBanner once per page with that
 * page's model and inflated view. Glide loads the model's image URL into the item's ImageView, and
 * shows an error drawable if the load fails. The list passed in is only used to check whether
 * exactly one banner is shown.
 */
package com.zalrivel.hkapp.react.components.xbanner

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zalrivel.hkapp.R
import com.zalrivel.hkapp.utils.ScreenUtils
import com.stx.xhb.xbanner.XBanner

class BannerImageLoader(private val list:List<BannerInfo>) : XBanner.XBannerAdapter {

    override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
        val ivXBannerItem = view.findViewById<ImageView>(R.id.ivXBannerItem)
        // A single banner is narrowed to part of the screen width
        if (list.size == 1) {
            val params = ivXBannerItem.layoutParams
            // Example: on a 1080 px wide screen the width is (1080 * 0.817).toInt() = 882 px,
            // which leaves room on each side.
            params.width = (ScreenUtils.instance.getScreenWidth()*0.817).toInt()
            ivXBannerItem.layoutParams = params
        }

        // Models that are not BannerInfo get no image load, so the ImageView keeps whatever it
        // showed before.
        if (model is BannerInfo) {
            Glide.with(ivXBannerItem.context)
                .load(model.imgUrl)
                .error(R.drawable.xbanner_error_view)
                .into(ivXBannerItem)
        }
    }
}

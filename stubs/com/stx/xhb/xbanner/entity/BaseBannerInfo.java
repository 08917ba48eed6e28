// Stand-in for the XBanner library (com.stx.xhb.xbanner), which is not served.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}

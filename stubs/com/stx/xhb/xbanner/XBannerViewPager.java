// Stand-in for the XBanner library (com.stx.xhb.xbanner), which is not served.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that turns the page for a drag of at least minScrollDistance pixels, and only then. */
public class XBannerViewPager extends ViewPager {
    private int mMinScrollDistance;
    private float mDownX;

    public XBannerViewPager(Context context) {
        super(context);
    }

    public int getMinScrollDistance() {
        return mMinScrollDistance;
    }

    public void setMinScrollDistance(int minScrollDistance) {
        mMinScrollDistance = minScrollDistance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (Math.abs(dx) >= mMinScrollDistance) {
                    setCurrentItem(getCurrentItem() + (dx < 0 ? 1 : -1), true);
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

// Stand-in for the XBanner library (com.stx.xhb.xbanner), which is not served.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.transformers.BasePageTransformer;

import java.util.ArrayList;
import java.util.List;

/** A RelativeLayout holding a ViewPager with one page per model, inflated from a layout. */
public class XBanner extends RelativeLayout {
    private static final int CLIP_MARGIN_DP = 30;
    private final XBannerViewPager mViewPager;
    private final List<Object> mModels = new ArrayList<>();
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mLayoutResId;
    private boolean mIsClipChildrenMode;
    private boolean mClipChildrenModeLessThree;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new XBannerViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public XBannerViewPager getViewPager() {
        return mViewPager;
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    /** This stand-in draws no indicator points, so there are none to show. */
    public void setPointsIsVisible(boolean visible) {
    }

    public void setIsClipChildrenMode(boolean clipChildrenMode) {
        mIsClipChildrenMode = clipChildrenMode;
    }

    public void setClipChildrenModeLessThree(boolean lessThree) {
        mClipChildrenModeLessThree = lessThree;
    }

    public void setCustomPageTransformer(BasePageTransformer transformer) {
        mViewPager.setPageTransformer(true, transformer);
    }

    public void setBannerCurrentItem(int position, boolean smoothScroll) {
        mViewPager.setCurrentItem(position, smoothScroll);
    }

    public void setBannerData(int layoutResId, List<?> models) {
        mLayoutResId = layoutResId;
        mModels.clear();
        mModels.addAll(models);
        // In clip-children mode the neighbouring pages show beside the current one.
        boolean clip = mIsClipChildrenMode && (mModels.size() >= 3 || mClipChildrenModeLessThree);
        int margin = clip ? Math.round(CLIP_MARGIN_DP * getResources().getDisplayMetrics().density) : 0;
        setClipChildren(!clip);
        mViewPager.setClipChildren(!clip);
        mViewPager.setOffscreenPageLimit(clip ? 2 : 1);
        ((LayoutParams) mViewPager.getLayoutParams()).setMargins(margin, 0, margin, 0);
        mViewPager.setAdapter(new BannerPagerAdapter());
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // This stub has one page per model and never turns pages by itself. The XBanner
            // library can loop its pages and auto-play them.
            return mModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View page = LayoutInflater.from(getContext()).inflate(mLayoutResId, container, false);
            final Object model = mModels.get(position);
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, model, page, position);
            }
            page.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(XBanner.this, model, page, position);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

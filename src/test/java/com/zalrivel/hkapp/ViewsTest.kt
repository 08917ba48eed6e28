/*
 * Creates native views through UIManager calls under Robolectric and checks them. banner creates
 * an XBannerAndroid under a tag with the given props and finds it once the queue settles; drag
 * swipes its pager horizontally by dx pixels. The tests cover pages, the current page set from JS,
 * swipes below and above minScrollDistance, page, scroll and click events, image loading, a single
 * banner's width, and a web view loading a URI or HTML.
 */
package com.zalrivel.hkapp

import android.content.res.Resources
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.ImageView
import com.facebook.react.bridge.ReadableMap
import com.zalrivel.hkapp.react.components.xbanner.XBannerWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val activity = AppStart.launch()

    /**
     * Entry i has id i, name bi and jumpValue vi, so a click event's jumpValue can be matched to
     * its position.
     */
    private fun entries(n: Int) = (0 until n).joinToString(",", "[", "]") {
        """{"id":$it,"name":"b$it","jumpType":"url","jumpValue":"v$it","imgUrl":"http://127.0.0.1:9/$it.png"}"""
    }

    private fun banner(tag: Int, props: String): XBannerWrapper {
        AppStart.call("UIManager", "createView", """$tag, "XBannerAndroid", 1, $props""")
        repeat(10) { AppStart.idle() }
        return activity.findViewById(tag)
    }

    private fun drag(banner: XBannerWrapper, dx: Float) {
        val t = SystemClock.uptimeMillis()
        val pager = banner.viewPager
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, 50f, 0))
        // One gesture with one down time: from x 400 the move goes half way and the up the whole
        // way, so dx -150 gives 400, 325 and 250; negative dx goes toward the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400f + dx / 2, 50f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400f + dx, 50f, 0))
        repeat(10) { AppStart.idle() }
    }

    @Test
    fun bannerPagesCurrentSwipeAndTap() {
        val banner = banner(11, """{"bannerData":${entries(3)},"minScrollDistance":100}""")
        assertEquals(3, banner.viewPager.adapter!!.count)
        assertEquals(100, banner.getMinScrollDistance())
        AppStart.call("UIManager", "updateView", """11, "XBannerAndroid", {"current":1}""")
        assertEquals(1, banner.viewPager.currentItem)
        // Setting current from JS moves the page but sends no onPageSelected.
        assertTrue("current set from JS is not echoed", eventsTo("onPageSelected").isEmpty())

        // 60 pixels is under the minScrollDistance of 100, and 150 is over it.
        drag(banner, -60f)
        assertEquals("a drag below minScrollDistance turns no page", 1, banner.viewPager.currentItem)
        drag(banner, -150f)
        assertEquals(2, banner.viewPager.currentItem)
        assertEquals(listOf(2), eventsTo("onPageSelected").map { (it as ReadableMap).getInt("position") })
        assertTrue(eventsTo("onPageScrollStateChanged").isNotEmpty())
        assertTrue(eventsTo("onPageScrolled").any { (it as ReadableMap).hasKey("positionOffsetPixels") })

        val page = banner.viewPager.getChildAt(0)
        page.performClick()
        val click = eventsTo("onClick").single() as ReadableMap
        assertEquals("url", click.getString("jumpType"))
        // The pager's first child may hold any page, so the expected jumpValue is built from the
        // position the event reports.
        assertEquals("v${click.getInt("position")}", click.getString("jumpValue"))
        val image = page.findViewById<ImageView>(R.id.ivXBannerItem)
        waitFor { image.drawable != null }
    }

    @Test
    fun aSingleBannerIsNarrowed() {
        val banner = banner(12, """{"bannerData":${entries(1)}}""")
        val image = banner.viewPager.getChildAt(0).findViewById<ImageView>(R.id.ivXBannerItem)
        // A single entry is 0.817 of the screen width, truncated: 1000 pixels would give 817.
        assertEquals((Resources.getSystem().displayMetrics.widthPixels * 0.817).toInt(), image.layoutParams.width)
    }

    @Test
    fun webViewLoadsUriOrHtml() {
        AppStart.call("UIManager", "createView", """21, "RNCWebView", 1, {"source":{"uri":"https://example.com/"}}""")
        assertEquals("https://example.com/", shadowOf(activity.findViewById<WebView>(21)).lastLoadedUrl)
        AppStart.call("UIManager", "createView", """22, "RNCWebView", 1, {"source":{"html":"<p>hi</p>"}}""")
        assertEquals("<p>hi</p>", shadowOf(activity.findViewById<WebView>(22)).lastLoadDataWithBaseURL.data)
    }
}

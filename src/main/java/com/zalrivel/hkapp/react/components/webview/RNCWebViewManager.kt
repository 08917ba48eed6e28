package com.zalrivel.hkapp.react.components.webview

import android.webkit.WebView
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp

class RNCWebViewManager : ViewManager<WebView, ReactShadowNode<*>>() {

    override fun getName(): String = "RNCWebView"

    override fun createViewInstance(reactContext: ThemedReactContext): WebView = WebView(reactContext)

    /**
     * source is {uri} or {html}.
     */
    @ReactProp(name = "source")
    fun setSource(view: WebView, source: ReadableMap?) {
        if (source == null) {
            return
        }
        if (source.hasKey("html")) {
            view.loadDataWithBaseURL(null, source.getString("html")!!, "text/html", "UTF-8", null)
        } else if (source.hasKey("uri")) {
            view.loadUrl(source.getString("uri")!!)
        }
    }
}

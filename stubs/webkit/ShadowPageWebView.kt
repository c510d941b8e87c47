// Stand-in for the WebView's renderer (not rebuilt): a Robolectric shadow of android.webkit.WebView,
// registered in src/test/resources/robolectric.properties. An http(s) address is reported to the
// WebView's client as loaded (onPageFinished, posted on the main looper), with no page content; a
// javascript: address is only recorded in scripts.
package stubs

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowPageWebView : ShadowWebView() {
    @RealObject
    private lateinit var web: WebView

    val scripts = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        // Unlike a real WebView, onPageStarted is never sent first.
        if (url.startsWith("javascript:")) scripts.add(url)
        else if (url.startsWith("http")) Handler(Looper.getMainLooper()).post { webViewClient?.onPageFinished(web, url) }
    }
}

/*
 * Robolectric tests drive TaltetiaService against a local HTTP server that serves two resources
 * and a manifest listing their codes. Every service built by service() uses the same app name, so
 * a second instance reads what the first stored on disk. The tests cover Configuration values and
 * defaults, a full update-and-serve cycle, rejection of mismatched or unreachable data, and
 * WebView pooling with and without reuse.
 */
package taltetia.duowan.com.taltetia.api

import android.content.MutableContextWrapper
import android.widget.FrameLayout
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class TaltetiaTest {
    private val mApp = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system choose a free port, which mBase reads back.
     */
    private val mServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val mBase = "http://127.0.0.1:${mServer.address.port}/"
    private var mQuery: String? = null

    private fun serve(aCode: String = "6a51f46c55dc568facb34800aa65041b") {
        val bodies = mapOf("/a.js" to "var a=1", "/b.html" to "<p>b</p>",
            "/m.json" to """{"${mBase}a.js":"$aCode","${mBase}b.html":"db85e08f6654df1dff03cb0a907e28db"}""")
        mServer.createContext("/") {
            // Only the first request's query is kept, and that request is the manifest fetch
            // carrying the common parameters.
            mQuery = mQuery ?: it.requestURI.rawQuery
            it.sendResponseHeaders(200, 0)
            // A path outside the map makes getValue throw.
            it.responseBody.use { out -> out.write(bodies.getValue(it.requestURI.path).toByteArray()) }
        }
        mServer.start()
    }

    private fun builder() = Configuration.Builder().setAppContext(mApp).setAppName("t")

    /**
     * maxSize 1 caps the pool at one view.
     */
    private fun service(url: String = mBase + "m.json", param: CommonParam? = null, reuse: Boolean = false) = TaltetiaService().apply {
        init(builder().setOfflinePkgUrl(url).setCommonParam(param).setIsSupportReuse(reuse).setMaxSize(1).create())
    }

    @After
    fun tearDown() = mServer.stop(0)

    @Test
    fun createCopiesValuesAndKeepsDefaultsForNonPositiveSizes() {
        val param = CommonParam()
        val cfg = builder().setRootDir("/r").setOfflinePkgUrl("u").setMaxRequests(5).setMaxSize(2)
            .setIsSupportPool(true).setIsSupportReuse(true).setCommonParam(param).create()
        assertEquals(listOf(mApp, "t", "/r", "u", 5, 2, true, true, param),
            cfg.run { listOf(mAppContext, mAppName, mRootDir, offlinePkgUrl, maxRequests, maxSize, isSupportPool, isSupportReuse, mCommonParam) })
        // Non-positive values leave maxRequests at 3 and maxSize at 0.
        assertEquals(listOf(3, 0), builder().setMaxRequests(0).setMaxSize(-1).create().run { listOf(maxRequests, maxSize) })
        // Both a null context and an empty app name make create throw.
        for (invalid in listOf(builder().setAppContext(null), builder().setAppName(""))) assertThrows(NullPointerException::class.java) { invalid.create() }
    }

    @Test
    fun updateStoresAndServesTheOfflinePackage() {
        serve()
        val service = service(param = CommonParam().apply { compAppid = "a&b" }).apply { updateOfflineRes() }
        assertTrue(service.isReqVertifySuccess())
        // appendQueryParameter percent-encodes the ampersand, so it cannot split the parameter.
        assertTrue("compAppid=a%26b" in mQuery!!)
        assertEquals(listOf("text/javascript", "var a=1"), service.getOfflineResponse(mBase + "a.js")!!.run { listOf(mimeType, data.reader().readText()) })
        // A fresh service with the same app name serves b.html from the manifest and file left by
        // the earlier update.
        val restarted = service()
        assertEquals(listOf("text/html", "<p>b</p>"), restarted.getOfflineResponse(mBase + "b.html")!!.run { listOf(mimeType, data.reader().readText()) })
        restarted.delCache()
        // After delCache the restarted service has no codes left, and the first service still
        // holds its codes but finds the file gone.
        assertNull(restarted.getVerifyCode(mBase + "b.html") ?: service.getOfflineResponse(mBase + "b.html"))
        assertEquals(-1, service.getBlankJsRes()!!.data.read())
    }

    @Test
    fun mismatchedResourceOrMissingManifestIsNotVerified() {
        // With the code "0", a.js cannot match, so it is neither stored nor counted, while b.html
        // is still stored.
        serve("0")
        val service = service().apply { updateOfflineRes() }
        assertFalse(service.isReqVertifySuccess())
        assertNull(service.getLocalFileVerifyCode(mBase + "a.js"))
        assertNotNull(service.getOfflineResponse(mBase + "b.html"))
        // An empty manifest URL fails to fetch, so verification stays false.
        assertFalse(service("").apply { updateOfflineRes() }.isReqVertifySuccess())
        assertNull(service.getVerifyCode(null) ?: service.getLocalFileVerifyCode(null) ?: service.getOfflineResponse(null))
    }

    @Test
    fun removedWebViewIsPooledOnlyWithReuse() {
        val parent = FrameLayout(mApp)
        val other = mApp.baseContext
        // With reuse, the view returns to the pool on the app context and is handed out again,
        // rebound to other. Without reuse, the view is destroyed and a new one is created, so the
        // old view's base context stays at other.
        for (reuse in listOf(true, false)) {
            val service = service(reuse = reuse)
            val webView = service.getWebView(other)!!
            parent.addView(webView)
            service.removeWebView(parent, webView)
            assertEquals(0, parent.childCount)
            assertEquals(!reuse, shadowOf(webView).wasDestroyCalled())
            assertEquals(reuse, (webView.context as MutableContextWrapper).baseContext === mApp)
            assertEquals(reuse, service.getWebView(other) === webView)
            assertSame(other, (webView.context as MutableContextWrapper).baseContext)
        }
    }
}

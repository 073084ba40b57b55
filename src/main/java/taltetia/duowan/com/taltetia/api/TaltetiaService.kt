/*
 * Keeps an on-disk offline copy of web resources plus a small pool of reusable WebViews. init
 * picks the storage folder, reloads the saved manifest of URL-to-MD5 codes and can pre-fill the
 * pool. updateOfflineRes fetches a fresh manifest, downloads the listed resources in parallel,
 * keeps only bytes whose MD5 matches, then replaces the manifest. getOfflineResponse serves a
 * stored file only while its hash equals the manifest code. getWebView and removeWebView move
 * views in and out of the pool, swapping their MutableContextWrapper base context so pooled views
 * hold only the application context.
 */
package taltetia.duowan.com.taltetia.api

import android.content.Context
import android.content.MutableContextWrapper
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceResponse
import android.webkit.WebView
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * describe : ITaltetiaService 的实现
 */
class TaltetiaService : ITaltetiaService {
    /**
     * Set by init, which must run before any other method.
     */
    private lateinit var mConfig: Configuration
    private lateinit var mDir: File
    /**
     * In-memory manifest mapping resource URL to expected MD5 hex; stays empty if the saved
     * manifest is missing or unreadable.
     */
    private var mCodes = JSONObject()
    private var mVerifySuccess = false
    private val mPool = ArrayList<WebView>()

    override fun init(mConfig: Configuration) {
        this.mConfig = mConfig
        mDir = File(mConfig.mRootDir ?: mConfig.mAppContext.filesDir.path, mConfig.mAppName).apply { mkdirs() }
        mCodes = runCatching { JSONObject(manifest().readText()) }.getOrDefault(JSONObject())
        if (mConfig.isSupportPool) repeat(mConfig.maxSize) { mPool.add(WebView(MutableContextWrapper(mConfig.mAppContext))) }
    }

    override fun getOfflineResponse(url: String?): WebResourceResponse? {
        val code = getVerifyCode(url) ?: return null
        if (code != getLocalFileVerifyCode(url)) return null
        return WebResourceResponse(URLConnection.guessContentTypeFromName(URL(url).path), "UTF-8", file(url!!).inputStream())
    }

    override fun getWebView(context: Context): WebView? {
        val webView = mPool.removeLastOrNull() ?: return WebView(MutableContextWrapper(context))
        (webView.context as MutableContextWrapper).baseContext = context
        return webView
    }

    override fun removeWebView(viewGroup: ViewGroup, webView: WebView) {
        viewGroup.removeView(webView)
        // The view is destroyed rather than pooled when reuse is off or the pool already holds
        // maxSize views.
        if (!mConfig.isSupportReuse || mPool.size >= mConfig.maxSize) return webView.destroy()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        (webView.context as MutableContextWrapper).baseContext = mConfig.mAppContext
        mPool.add(webView)
    }

    override fun delCache() {
        mDir.listFiles()?.forEach { it.delete() }
        mCodes = JSONObject()
    }

    override fun getVerifyCode(url: String?) = url?.let { mCodes.optString(it, null) }

    override fun getLocalFileVerifyCode(url: String?) = url?.let { file(it) }?.takeIf(File::exists)?.let { md5(it.readBytes()) }

    override fun updateOfflineRes() {
        mVerifySuccess = false
        val request = Uri.parse(mConfig.offlinePkgUrl).buildUpon()
        mConfig.mCommonParam?.let { param -> CommonParam::class.java.fields.forEach { request.appendQueryParameter(it.name, it.get(param) as String?) } }
        // A bad URL, network error or non-JSON body returns early, keeping the old manifest and
        // leaving verification false.
        val codes = try { JSONObject(URL(request.toString()).readText()) } catch (e: Exception) { return }
        val executor = Executors.newFixedThreadPool(mConfig.maxRequests)
        val stored = codes.keys().asSequence().toList().map { url -> executor.submit<Boolean> {
            val code = codes.getString(url)
            // A file that already matches its code counts as stored without downloading; a failed
            // or mismatched download yields false and writes nothing.
            code == getLocalFileVerifyCode(url) || runCatching {
                URL(url).readBytes().takeIf { md5(it) == code }?.also { file(url).writeBytes(it) } != null
            }.getOrDefault(false)
        } }.map { it.get() }
        executor.shutdown()
        manifest().writeText(codes.toString())
        mCodes = codes
        // The manifest is saved even when some resources failed; getOfflineResponse then refuses
        // those URLs because their local hash does not match.
        mVerifySuccess = stored.all { it }
    }

    override fun isReqVertifySuccess() = mVerifySuccess

    override fun getBlankJsRes() = WebResourceResponse("application/javascript", "UTF-8", "".byteInputStream())

    private fun manifest() = File(mDir, "manifest.json")

    /**
     * Files are named by the MD5 of the URL, so any URL maps to a flat file name in mDir.
     */
    private fun file(url: String) = File(mDir, md5(url.toByteArray()))

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}

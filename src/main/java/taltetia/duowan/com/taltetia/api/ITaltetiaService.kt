/*
 * Declares the contract for an offline web resource module. One implementation is set up with a
 * Configuration, hands out and removes WebView instances, and answers URL lookups with intercepted
 * resources or verification codes. It also clears or updates the cached resources.
 */
package taltetia.duowan.com.taltetia.api

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Most lookups return nullable types, so callers must handle a null resource, WebView or code.
 */
interface ITaltetiaService {

    /**
     * 全局模块初始化
     */
    fun init(mConfig: Configuration)

    /**
     * 根据URL，获取拦截后的资源数据
     */
    fun getOfflineResponse(url: String?): WebResourceResponse?

    /**
     * 获取一个WebView的实例
     */
    fun getWebView(context: Context): WebView?

    /**
     * 移除使用过的WebView
     */
    fun removeWebView(viewGroup: ViewGroup, webView: WebView)

    /**
     * 删除资源缓存
     */
    fun delCache()

    /**
     * 根据URL，获取验证码
     */
    fun getVerifyCode(url: String?): String?

    /**
     * 根据URL，获取本地资源验证码
     */
    fun getLocalFileVerifyCode(url: String?): String?

    /**
     * 更新离线资源
     */
    fun updateOfflineRes()

    /**
     * 请求验证是否成功
     */
    fun isReqVertifySuccess(): Boolean

    /**
     * 获取空的 js 资源
     */
    fun getBlankJsRes(): WebResourceResponse?

}

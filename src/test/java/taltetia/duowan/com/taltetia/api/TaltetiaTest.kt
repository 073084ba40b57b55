package taltetia.duowan.com.taltetia.api

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaltetiaTest {
    private val mApp = RuntimeEnvironment.getApplication()

    private fun builder() = Configuration.Builder().setAppContext(mApp).setAppName("t")

    @Test
    fun createCopiesValuesAndKeepsDefaultsForNonPositiveSizes() {
        val param = CommonParam()
        val cfg = builder().setRootDir("/r").setOfflinePkgUrl("u").setMaxRequests(5).setMaxSize(2)
            .setIsSupportPool(true).setIsSupportReuse(true).setCommonParam(param).create()
        assertEquals(listOf(mApp, "t", "/r", "u", 5, 2, true, true, param),
            cfg.run { listOf(mAppContext, mAppName, mRootDir, offlinePkgUrl, maxRequests, maxSize, isSupportPool, isSupportReuse, mCommonParam) })
        assertEquals(listOf(3, 0), builder().setMaxRequests(0).setMaxSize(-1).create().run { listOf(maxRequests, maxSize) })
        for (invalid in listOf(builder().setAppContext(null), builder().setAppName(""))) assertThrows(NullPointerException::class.java) { invalid.create() }
    }
}

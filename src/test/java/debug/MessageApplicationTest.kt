package debug

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.message.LoginManagerActivity
import com.ixtavan.tata.message.provider.StartMessageActivityProvider
import com.netease.nim.uikit.UikitScreens
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A class of its own: ARouter keeps its tables for the whole JVM, so a test after one under MainApplication would find them anyway. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessageApplication::class)
class MessageApplicationTest {
    @Test
    fun debugAppNavigatesToTheLoginDevicesScreenWithItsProvider() {
        assertTrue(RuntimeEnvironment.getApplication() is MessageApplication)
        ARouter.getInstance().build("/message/login/manager").withInt("client_type", 16).navigation(UikitScreens.app)
        val activity = UikitScreens.next(LoginManagerActivity::class.java)
        assertTrue(activity.iStartP2PFeedbackProvider is StartMessageActivityProvider)
    }
}

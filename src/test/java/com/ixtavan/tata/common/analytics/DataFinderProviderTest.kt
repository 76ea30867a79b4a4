package com.ixtavan.tata.common.analytics

import com.bytedance.applog.AppLog
import com.ixtavan.tata.common.analytics.providers.DataFinderProvider
import com.ixtavan.tata.library.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's DataFinder events reach AppLog with their parameters and user; collection starts on consent. */
@RunWith(RobolectricTestRunner::class)
class DataFinderProviderTest {

    @Test
    fun eventsAreSentWithTheirUserAndCollectionWaitsForPrivacyConsent() {
        val app = RuntimeEnvironment.getApplication()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        val provider = DataFinderProvider()
        provider.init(app, "5.4.0")
        assertFalse(AppLog.isStarted())

        provider.setUserId("u42")
        provider.sendEvent("web_share_to_wechat", mapOf("url" to "https://example.org/a"))
        val event = AppLog.getEvents().last()
        assertEquals("web_share_to_wechat", event.name)
        assertEquals("https://example.org/a", event.params.getString("url"))
        assertEquals("u42", event.userUniqueId)

        provider.onUserAgreedToPrivacyPolicy()
        assertTrue(AppLog.isStarted())
        provider.setUserId(null)
        provider.sendEvent("ainote_msg_click", null)
        assertEquals(0, AppLog.getEvents().last().params.length())
        assertEquals(null, AppLog.getEvents().last().userUniqueId)
    }
}

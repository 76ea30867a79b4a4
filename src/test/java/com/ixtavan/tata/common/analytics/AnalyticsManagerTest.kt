/*
 * Runs AnalyticsManager and EventSend against AppLog in one flow. After init, collection has not
 * started, yet an event sent then is still recorded with its parameter and the current user id.
 * Consent starts AppLog. After logout, an event sent without parameters has an empty params object
 * and no user.
 */
package com.ixtavan.tata.common.analytics

import com.bytedance.applog.AppLog
import com.ixtavan.tata.library.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's events reach AppLog (after Hubble) with their parameters and user; collection starts on consent. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {

    @Test
    fun eventsAreSentWithTheirUserAndCollectionWaitsForPrivacyConsent() {
        val app = RuntimeEnvironment.getApplication()
        // AppConfig is set up first, with the same version string the analytics init receives.
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        AnalyticsManager.init(app, "5.4.0")
        assertFalse(AppLog.isStarted())

        AnalyticsManager.setUserId("u42")
        EventSend.sendAnalyticsEventShareToWechat("https://example.org/a")
        // The newest recorded event is the one just sent.
        val event = AppLog.getEvents().last()
        assertEquals("web_share_to_wechat", event.name)
        assertEquals("https://example.org/a", event.params.getString("url"))
        assertEquals("u42", event.userUniqueId)

        AnalyticsManager.onUserAgreedToPrivacyPolicy()
        assertTrue(AppLog.isStarted())
        AnalyticsManager.logout()
        EventSend.sendAINoteMsgClick()
        // An event with no parameters carries an empty params object, not a missing one.
        assertEquals(0, AppLog.getEvents().last().params.length())
        assertEquals(null, AppLog.getEvents().last().userUniqueId)
    }
}

/*
 * Checks that a BaseModel subclass saved through PreferencesStorage can be read back by a new
 * storage instance over the same name. It also checks that clear resets the loaded model through
 * onClean and removes the stored entry. AppConfig.init runs before any storage is created.
 */
package com.ixtavan.tata.library.storage

import com.ixtavan.tata.library.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesStorageTest {
    class DraftModel : BaseModel() {
        /**
         * The setter calls save() on every assignment, including the reset done by onClean, so the
         * single assignment in the test is what writes to storage.
         */
        var text: String = ""
            set(value) {
                field = value
                save()
            }

        override fun onClean() {
            text = ""
        }
    }

    @Test
    fun modelSavesThroughItsStorageAndClearResetsIt() {
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        PreferencesStorage("drafts").load(DraftModel::class.java).text = "hello"

        // A fresh storage over the same file (as after a restart) reads the saved model back.
        val reopened = PreferencesStorage("drafts")
        val model = reopened.load(DraftModel::class.java)
        assertEquals("hello", model.text)
        assertTrue(reopened.exists(DraftModel::class.java))

        reopened.clear(DraftModel::class.java)
        assertEquals("", model.text)
        assertFalse(PreferencesStorage("drafts").exists(DraftModel::class.java))
    }
}

/*
 * Shows the assistant screen as one fragment in a single container, with a transparent status bar
 * whose font follows the skin's dark mode.
 */
package com.ixtavan.tata.message.vision

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.util.VisionManager
import com.gyf.immersionbar.ImmersionBar

class AIAssistantActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_vision_activity_layout)
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(!SkinManager.getInstance().isDarkMode)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true).keyboardEnable(true).init()

        val tag = VisionManager.getInstance().fragmentTag

        val oldFragment = supportFragmentManager.findFragmentByTag(tag)

        val transaction = supportFragmentManager.beginTransaction()

        // Any fragment already registered under the shared tag, such as one restored after
        // recreation, is removed in the same transaction, so only one assistant fragment holds the
        // container.
        oldFragment?.let {
            transaction.remove(it)
        }
        val fragment = AIAssistantFragment.newInstance(1)
        transaction.add(R.id.visionFragmentContainer, fragment, tag)

        // Commits even if the state has already been saved, so the call does not throw.
        transaction.commitAllowingStateLoss()
    }
}

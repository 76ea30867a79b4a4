package com.ixtavan.tata.message

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * 消息模块单独运行时的首页（debug/MessageApplication），也是通知点击的入口：显示消息页签
 */
class MessageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.message_activity_container }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, MessageTabFragment())
                .commitNow()
        }
    }
}

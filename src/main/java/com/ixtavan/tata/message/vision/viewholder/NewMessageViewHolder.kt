/*
 * Base for chat list rows: inflates the layout into the parent without attaching it and leaves
 * binding to subclasses. It offers one helper that decides whether a row shows its timestamp and
 * another that finds the view model of the fragment tagged by VisionManager.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.vision.AIAssistantViewModel
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage

abstract class NewMessageViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        layoutId, parent, false
    )
) {

  protected fun setMessageTime(
      messageTime: TextView, messageList: List<IMMessage>, position: Int
  ) {
    val message: IMMessage = messageList[position]
    // 与上一条消息间隔在设定时间以内就隐藏显示
    if (position == 0 || message.time - messageList[position - 1].time >
        NimUIKitImpl.getOptions().displayMsgTimeWithInterval
    ) {
      messageTime.visibility = View.VISIBLE
      messageTime.text = TimeUtil.getTimeShowString(message.time, false)
    } else {
      messageTime.visibility = View.GONE
    }
  }

  abstract fun bindData(messageList: List<IMMessage>, position: Int)

  // 从 ui 里面的 tag 获取
  fun getViewModel(): AIAssistantViewModel? {
    // Returns null when the context is not a FragmentActivity or no fragment has that tag;
    // otherwise the fragment-scoped provider gives every caller the same instance.
    val fragmentActivity = itemView.context as? FragmentActivity
    val fragment = fragmentActivity?.supportFragmentManager?.findFragmentByTag(
        VisionManager.getInstance().fragmentTag
    )
    fragment?.let {
      return ViewModelProvider(it).get(AIAssistantViewModel::class.java)
    }
    return null
  }
}

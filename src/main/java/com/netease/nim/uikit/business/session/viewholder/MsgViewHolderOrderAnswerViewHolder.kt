/*
 * Groups one action slot's container, label and icon views, each possibly null.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

data class MsgViewHolderOrderAnswerViewHolder(val root: View?, val tv: TextView?, val iv: ImageView?)

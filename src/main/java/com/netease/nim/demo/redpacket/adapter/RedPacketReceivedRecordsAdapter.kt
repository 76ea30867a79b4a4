/*
 * Shows a list of received red-packet records beneath one header row that holds the received total
 * money, the received count, and the ouHuang and feiQiu counts. Position 0 is always the header,
 * and each later position p shows mData[p - 1]. setHeaderData fills the money, ouhuang and feiqiu
 * fields from one RedPacketRecordsExtra. The received count comes separately through
 * setHeaderReceivedCount. Both setters store their values and call refreshHeader, which only
 * writes once the header view exists; binding the header row writes the values again, so the
 * setters may be called before the header is inflated.
 */
package com.netease.nim.demo.redpacket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.utils.StringUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.data.vo.ReceivedDetailsBean
import com.ixtavan.tata.message.data.vo.RedPacketRecordsExtra

class RedPacketReceivedRecordsAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var headerView: View
    private var typeHeader = 0
    private val typeNormal = 1

    private var receivedTotalMoney = ""
    private var receivedCount = "0"
    /**
     * Both of these counts stay empty strings until setHeaderData runs, while receivedCount starts
     * at "0".
     */
    private var ouhuangCount = ""
    private var feiqiuCount = ""

    private var mData: MutableList<ReceivedDetailsBean> = ArrayList()

    /**
     * Appends to the existing records without replacing or de-duplicating them, then redraws every
     * row, including the header.
     */
    fun addData(data: List<ReceivedDetailsBean>) {
        mData.addAll(data)
        notifyDataSetChanged()
    }

    fun setHeaderData(extra: RedPacketRecordsExtra) {
        this.receivedTotalMoney = extra.money
        // The counts are turned into strings here because refreshHeader passes them to string
        // resources as text arguments.
        this.ouhuangCount = extra.ouHuang.toString()
        this.feiqiuCount = extra.feiQiu.toString()
        refreshHeader()
    }
    fun setHeaderReceivedCount(count: String) {
        receivedCount = count
        refreshHeader()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeHeader) {
            // Keeps the inflated header so that refreshHeader can write into it later.
            headerView = LayoutInflater.from(mContext).inflate(com.ixtavan.tata.message.R.layout.message_red_packet_received_header, parent, false)
            return ItemReceivedHeaderHolder(headerView)
        } else {
            val mView = LayoutInflater.from(mContext).inflate(com.ixtavan.tata.message.R.layout.message_red_packet_received_item, parent, false)
            return ItemReceivedHolder(mView)
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header; with no records the count is 1 and only the header shows.
        return mData.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only position 0 gets the header type, so every later holder is an ItemReceivedHolder and
        // the cast below holds. The header shows the totals known so far.
        if (position == 0) {
            refreshHeader()
            return
        }

        // Subtracts one to skip the header; for example, position 1 reads mData[0].
        val bean = mData[position - 1]
        var fromName = ""
        // A non-empty teamName adds a team prefix before payName, and one p2p format is used in
        // both cases. For example, teamName "A" and payName "B" pass "群[A]B" to the format, and an
        // empty teamName passes just "B".
        if (!StringUtil.isEmpty(bean.teamName)) {
            fromName = String.format("群[%s]", bean.teamName)
        }
        val format = mContext.getString(com.ixtavan.tata.message.R.string.message_red_packet_from_p2p)
        fromName = String.format(format, fromName + bean.payName)

        (holder as ItemReceivedHolder).fromNameTextView.text = fromName
        // Received amounts get a "+ " prefix, as the paid list uses "- ".
        holder.moneyTextView.text = String.format("+ %s", bean.money)
        // drawTime is converted to Long before TimeUtil formats it.
        holder.timeTextView.text = TimeUtil.getRedPacketRecordTime(bean.drawTime.toLong())

        // Record rows run from 1 to mData.size, so this matches only the final record.
        if (position == mData.size) {
            // 最后一个 显示全部红包直线
            holder.bottomLine.visibility = View.VISIBLE

        } else {
            // Recycled holders keep their old visibility, so without this reset the line would
            // stay on rows that once held the last record.
            holder.bottomLine.visibility = View.GONE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            typeHeader
        } else {
            typeNormal
        }
    }

    /**
     * Writes the totals into the header once the list has made it; until then they wait in the fields.
     */
    private fun refreshHeader() {
        // Stops here until the header exists, so setters called early only update the fields.
        if (!::headerView.isInitialized) return
        headerView.findViewById<TextView>(com.ixtavan.tata.message.R.id.red_packet_total_money).text = receivedTotalMoney
        // All three counts go through format resources, while the money is written as raw text.
        headerView.findViewById<TextView>(com.ixtavan.tata.message.R.id.red_packet_total_count).text =
            mContext.getString(com.ixtavan.tata.message.R.string.red_packet_records_received_count, receivedCount)
        headerView.findViewById<TextView>(com.ixtavan.tata.message.R.id.red_packet_ouhuang_count).text =
            mContext.getString(com.ixtavan.tata.message.R.string.red_packet_records_ouhuang_count, ouhuangCount)
        headerView.findViewById<TextView>(com.ixtavan.tata.message.R.id.red_packet_feiqiu_count).text =
            mContext.getString(com.ixtavan.tata.message.R.string.red_packet_records_feiqiu_count, feiqiuCount)
    }

    inner class ItemReceivedHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        var fromNameTextView: TextView = view.findViewById(com.ixtavan.tata.message.R.id.red_packet_from_name)
        var moneyTextView: TextView = view.findViewById(com.ixtavan.tata.message.R.id.red_packet_money)
        var timeTextView: TextView = view.findViewById(com.ixtavan.tata.message.R.id.red_packet_time)
        var bottomLine: View = view.findViewById(com.ixtavan.tata.message.R.id.bottom_line)
    }

    inner class ItemReceivedHeaderHolder internal constructor(headerView: View) : RecyclerView.ViewHolder(headerView)

}

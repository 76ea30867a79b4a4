/*
 * Shows a list of paid red-packet records beneath one header row that holds the paid total and the
 * paid count. Position 0 is always the header, and each later position p shows mData[p - 1], so
 * the item count is one more than the data size. setHeaderPayMoney and setHeaderPayCount store
 * their values in fields and then call refreshHeader. Binding the header row calls refreshHeader
 * too, so the totals may be set before or after the list inflates the header.
 */
package com.netease.nim.demo.redpacket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.PayDetailsBean

class RedPacketPayRecordsAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned only when onCreateViewHolder builds a header holder; if the header is created
     * again, this points at the newest view.
     */
    private lateinit var headerView: View
    private var typeHeader = 0
    private val typeNormal = 1

    private var payTotalMoney = ""
    /**
     * Starts at "0", so the header shows a zero count until setHeaderPayCount is called.
     */
    private var payTotalCount = "0"

    private var mData: MutableList<PayDetailsBean> = ArrayList()

    /**
     * Appends to the existing records without replacing or de-duplicating them, then redraws every
     * row, including the header.
     */
    fun addData(data: List<PayDetailsBean>) {
        mData.addAll(data)
        notifyDataSetChanged()
    }
    fun setHeaderPayMoney(money: String) {
        this.payTotalMoney = money
        refreshHeader()
    }

    fun setHeaderPayCount(count: String) {
        this.payTotalCount = count
        refreshHeader()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeHeader) {
            headerView = LayoutInflater.from(mContext).inflate(R.layout.message_red_packet_pay_header, parent, false)
            return ItemPayHeaderHolder(headerView)
        } else {
            val mView = LayoutInflater.from(mContext).inflate(R.layout.message_red_packet_pay_item, parent, false)
            return ItemPayHolder(mView)
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header; with no records the count is 1 and only the header shows.
        return mData.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only position 0 gets the header type, so every later holder is an ItemPayHolder and the
        // cast below holds. The header shows the totals known so far.
        if (position == 0) {
            refreshHeader()
            return
        }

        // Subtracts one to skip the header; for example, position 1 reads mData[0].
        val bean = mData[position - 1]
        var toName = ""
        // A giftFrom of 1 uses the team format with teamName, and 2 uses the p2p format with
        // payName. Any other value leaves the name blank.
        if (bean.giftFrom.toInt() == 1) {
            // 从群中发出的
            val format = mContext.getString(com.ixtavan.tata.message.R.string.message_red_packet_send_to_team)
            toName = String.format(format, bean.teamName)
        } else if (bean.giftFrom.toInt() == 2) {
            // 从p2p发出的
            val format = mContext.getString(com.ixtavan.tata.message.R.string.message_red_packet_send_to_p2p)
            toName = String.format(format, bean.payName)
        }

        (holder as ItemPayHolder).toNameTextView.text = toName
        holder.moneyTextView.text = String.format("- %s", bean.giftMoney)
        // payTime is converted to Long before TimeUtil formats it.
        holder.timeTextView.text = TimeUtil.getRedPacketRecordTime(bean.payTime.toLong())

        // Record rows run from 1 to mData.size, so this matches only the final record; with 3
        // records, row 3 shows the line.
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
        // Stops here until the header exists; the stored totals are written when the header row is
        // bound.
        if (!::headerView.isInitialized) return
        headerView.findViewById<TextView>(R.id.red_packet_total_money).text = payTotalMoney
        headerView.findViewById<TextView>(R.id.red_packet_total_count).text =
            mContext.getString(R.string.red_packet_records_paid_count, payTotalCount)
    }

    inner class ItemPayHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val toNameTextView: TextView = view.findViewById(R.id.red_packet_to_name)
        val moneyTextView: TextView = view.findViewById(R.id.red_packet_money)
        val timeTextView: TextView = view.findViewById(R.id.red_packet_time)
        var bottomLine: View = view.findViewById(R.id.bottom_line)
    }

    inner class ItemPayHeaderHolder internal constructor(headerView: View) : RecyclerView.ViewHolder(headerView)

}

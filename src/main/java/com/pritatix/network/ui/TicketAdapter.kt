package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Order rows: description and amount, then order number, time and status.
 */
class TicketAdapter(private val context: Context) : BaseAdapter() {
    private var mList: ArrayList<TicketItem> = ArrayList()

    fun setList(list: ArrayList<TicketItem>) {
        mList = list
    }

    fun deleteAll() = mList.clear()

    fun addData(item: TicketItem) {
        mList.add(item)
    }

    override fun getCount(): Int = mList.size

    override fun getItem(position: Int): Any = mList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mList[position]
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        val text = TextView(context)
        text.setPadding(pad, pad, pad, pad)
        text.setTextColor(Color.WHITE)
        text.text = item.despt + "  ¥" + item.rela_money + "\n订单号：" + item.ordno + "\n" + item.time + "  " + item.statustxt
        return text
    }
}

package com.pritatix.network.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Order rows: description and amount, then order number, time and status.
 */
class TicketAdapter(context: Context) : ItemListAdapter<TicketItem>(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mList[position]
        return textRow(item.despt + "  ¥" + item.rela_money + "\n订单号：" + item.ordno + "\n" + item.time + "  " + item.statustxt)
    }
}

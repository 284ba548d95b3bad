package com.pritatix.network.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritatix.network.databinding.LineItemBinding

/**
 * Group headers and their lines, each row a line_item.
 */
class LineAdapter(context: Context) : ItemListAdapter<LineItem>(context) {
    /** Takes out the lines of group [cid] (the lines carry their group's cid as region). */
    fun delData(cid: Int) {
        mList.removeAll { it.childs.isEmpty() && it.region == cid }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mList[position]
        val binding = LineItemBinding.inflate(LayoutInflater.from(context), parent, false)
        if (item.childs.isEmpty()) {
            binding.lineName.text = item.name
            binding.selectServerState.text = if (item.enable == 0) "VIP" else ""
        } else {
            binding.lineName.text = item.cname
            binding.selectServerState.text = if (item.state == 1) "收起" else "展开"
        }
        return binding.root
    }
}

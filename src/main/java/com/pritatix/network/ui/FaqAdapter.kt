package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Question rows (bold, white) and the answer rows inserted below them (grey).
 */
class FaqAdapter(private val context: Context) : BaseAdapter() {
    private var mList: ArrayList<FaqItem> = ArrayList()

    fun setList(list: ArrayList<FaqItem>) {
        mList = list
    }

    fun deleteAll() = mList.clear()

    fun addData(item: FaqItem) {
        mList.add(item)
    }

    fun addData(index: Int, item: FaqItem) = mList.add(index, item)

    fun delData(index: Int) {
        mList.removeAt(index)
    }

    override fun getCount(): Int = mList.size

    override fun getItem(position: Int): Any = mList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mList[position]
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        val text = TextView(context)
        text.setPadding(pad, pad, pad, pad)
        if (item.region == 1) {
            text.text = item.q
            text.setTextColor(Color.WHITE)
            text.paint.isFakeBoldText = true
        } else {
            text.text = item.a
            text.setTextColor(Color.parseColor("#B0B6C3"))
        }
        return text
    }
}

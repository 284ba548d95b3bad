package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The item list the list screens hand their background tasks' rows to (FAQ, lines, orders).
 */
abstract class ItemListAdapter<T : Any>(protected val context: Context) : BaseAdapter() {
    protected var mList: MutableList<T> = mutableListOf()

    fun setList(list: MutableList<T>) {
        mList = list
    }

    fun addData(index: Int, item: T) = mList.add(index, item)

    override fun getCount(): Int = mList.size

    override fun getItem(position: Int): Any = mList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /** A padded text row in the screens' light-on-dark colours. */
    protected fun textRow(text: String, color: Int = Color.WHITE): TextView {
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        val row = TextView(context)
        row.setPadding(pad, pad, pad, pad)
        row.setTextColor(color)
        row.text = text
        return row
    }
}

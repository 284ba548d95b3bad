/*
 * Draws each FaqItem as a plain text row: region 1 gives the question in bold white, and any other
 * region gives the answer in grey. delData removes a row by index.
 */
package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

/**
 * Question rows (bold, white) and the answer rows inserted below them (grey).
 */
class FaqAdapter(context: Context) : ItemListAdapter<FaqItem>(context) {
    fun delData(index: Int) {
        mList.removeAt(index)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = mList[position]
        if (item.region != 1) return textRow(item.a, Color.parseColor("#B0B6C3"))
        val row = textRow(item.q)
        row.paint.isFakeBoldText = true
        return row
    }
}

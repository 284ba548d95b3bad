/*
 * Gives a view a rounded-rectangle outline covering its full bounds, with the corner radius scaled
 * to the shared screen width.
 */
package com.pritatix.network.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import kotlin.jvm.internal.Ref

class TabRightOutlineProvider(
    private val screenWidth: Ref.FloatRef
) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        // Reads the shared width on each call, so later updates apply: for a width of 1080 the
        // radius is 32.4.
        outline?.setRoundRect(0, 0, view!!.width, view.height, (screenWidth.element * 0.03).toFloat())
    }
}

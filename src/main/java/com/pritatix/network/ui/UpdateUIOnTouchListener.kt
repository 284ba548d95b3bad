/*
 * Touch listener that performs a click on ACTION_UP and consumes every touch event it receives.
 */
package com.pritatix.network.ui

import android.view.MotionEvent
import android.view.View

class UpdateUIOnTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, m: MotionEvent): Boolean {
        m.action.let {
            if (it == MotionEvent.ACTION_UP) {
                v.performClick()
            }
        }
        return true
    }
}

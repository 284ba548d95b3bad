/*
 * Callback that forwards each invocation to the activity's toggle method unchanged.
 */
package com.pritatix.network.ui

class LayoutInitToggleLambda(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.toggle()
    }
}

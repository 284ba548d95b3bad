/*
 * Callback that sets the activity's proxy mode label to the global-acceleration text.
 */
package com.pritatix.network.ui

class LayoutInitGlobalSpeedLambda(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.proxyMode.text = "全局加速"
    }
}

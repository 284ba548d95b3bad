/*
 * Callback object that accepts an Int argument, ignores it, and does nothing.
 */
package com.pritatix.network.ui

object ImgDownTaskDoInBackgroundLambda : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}

/*
 * No-argument singleton callback; its invocation does nothing and returns Unit.
 */
package com.pritatix.network.ui

object LayoutInitLambda11 : () -> Unit {
    override fun invoke() = Unit
}

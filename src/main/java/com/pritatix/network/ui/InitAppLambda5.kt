package com.pritatix.network.ui

/**
 * Empty callback object; calling it has no effect and returns Unit.
 */
object InitAppLambda5 : () -> Unit {
    override fun invoke() = Unit
}

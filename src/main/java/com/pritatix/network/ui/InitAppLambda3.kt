package com.pritatix.network.ui

/**
 * Singleton callback that does nothing when invoked and returns Unit.
 */
object InitAppLambda3 : () -> Unit {
    override fun invoke() = Unit
}

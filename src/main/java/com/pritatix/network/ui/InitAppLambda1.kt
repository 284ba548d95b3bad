package com.pritatix.network.ui

/**
 * No-argument callback object whose body is empty and returns Unit.
 */
object InitAppLambda1 : () -> Unit {
    override fun invoke() = Unit
}

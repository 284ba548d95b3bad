/*
 * Singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.pritatix.network.ui

object CheckAliveNeedLoadingConfigLambda : () -> Unit {
    override fun invoke() = Unit
}

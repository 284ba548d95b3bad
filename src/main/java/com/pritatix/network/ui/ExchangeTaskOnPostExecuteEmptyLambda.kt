/*
 * Stateless callback object; invoking it performs no work at all.
 */
package com.pritatix.network.ui

object ExchangeTaskOnPostExecuteEmptyLambda : () -> Unit {
    override fun invoke() = Unit
}

/*
 * Stateless callback object whose invoke does nothing and returns Unit.
 */
package com.pritatix.network.ui

object RewardTaskOnPostExecuteEmptyLambda : () -> Unit {
    override fun invoke() = Unit
}

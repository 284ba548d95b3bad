/*
 * A shared no-argument callback that performs no action when invoked.
 */
package com.pritatix.network.ui

internal object QuerySkuDetails2_2_1 : () -> Unit {
	override fun invoke() = Unit
}

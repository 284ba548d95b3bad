/*
 * A singleton no-argument callback whose invocation has no effect and returns Unit.
 */
package com.pritatix.network.ui

internal object HeadLayout2_1 : () -> Unit {
	override fun invoke() = Unit
}

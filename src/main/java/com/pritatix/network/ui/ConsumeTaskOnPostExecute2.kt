/*
 * A singleton no-argument callback whose invocation has no effect and returns Unit.
 */
package com.pritatix.network.ui

internal object ConsumeTaskOnPostExecute2 : () -> Unit {
	override fun invoke() = Unit
}

/*
 * A singleton no-argument function object; calling it does nothing and returns Unit.
 */
package com.pritatix.network.ui

internal object TimerHandler1HandleMessage1 : () -> Unit {
	override fun invoke() = Unit
}

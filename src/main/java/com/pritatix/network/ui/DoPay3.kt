/*
 * Callback that asks the VIP activity to create a server ticket, only when the referenced item's
 * enable flag equals 1.
 */
package com.pritatix.network.ui

import kotlin.jvm.internal.Ref

internal class DoPay3(private val item: Ref.ObjectRef<VipItem>, private val activity: VipActivity) :
	() -> Unit {
	override fun invoke() {
		// The ref's element is read on each call, so a reassignment made before invocation is
		// honored.
		if (item.element.enable == 1) {
			activity.ServerTicketCreate()
		}
	}
}

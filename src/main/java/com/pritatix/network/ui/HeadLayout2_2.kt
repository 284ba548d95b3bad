/*
 * Callback that opens the login screen from the VIP activity; its outcome returns to that
 * activity's onActivityResult under request code 10087.
 */
package com.pritatix.network.ui

import android.content.Intent

internal class HeadLayout2_2(private val activity: VipActivity) : () -> Unit {
	override fun invoke() {
		val intent = Intent(activity, LoginActivity::class.java)
		activity.startActivityForResult(intent, 10087)
	}
}

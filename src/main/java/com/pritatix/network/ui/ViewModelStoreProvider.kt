/*
 * Hands out the activity's ViewModelStore lazily, reading it again each time it is invoked.
 */
package com.pritatix.network.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

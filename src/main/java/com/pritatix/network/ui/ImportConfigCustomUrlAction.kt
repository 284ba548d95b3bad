/*
 * Fetches text from a URL with the custom user-agent helper, then passes it to the activity's
 * customize-config import on the main dispatcher.
 */
package com.pritatix.network.ui

import com.pritatix.network.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ImportConfigCustomUrlAction(private val url: String,
                                           private val activity: MainActivity) {
    suspend fun CoroutineScope.importConfig() {
        var configUrl = ""
        try {
            configUrl = Utils.getUrlContentWithCustomUserAgent(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        launch(Dispatchers.Main) {
            activity.importCustomizeConfig(configUrl)
        }
    }
}

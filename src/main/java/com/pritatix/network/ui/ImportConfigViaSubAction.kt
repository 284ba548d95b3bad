/*
 * Downloads one subscription's content and, on success, hands it to the activity's batch config
 * import on the main dispatcher, together with the pair's first value.
 */
package com.pritatix.network.ui

import com.pritatix.network.R
import com.pritatix.network.dto.SubscriptionItem
import com.pritatix.network.extension.toast
import com.pritatix.network.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ImportConfigViaSubAction(
    private val url: String,
    private val activity: MainActivity,
    private val pair: Pair<String, SubscriptionItem>
) {
    suspend fun CoroutineScope.importConfig() {
        val configText = try {
            Utils.getUrlContentWithCustomUserAgent(url)
        } catch (e: Exception) {
            e.printStackTrace()
            launch(Dispatchers.Main) {
                activity.toast("\"${pair.second.remarks}\" ${activity.getString(R.string.toast_failure)}")
            }
            return
        }
        launch(Dispatchers.Main) {
            activity.importBatchConfig(configText, pair.first)
        }
    }
}

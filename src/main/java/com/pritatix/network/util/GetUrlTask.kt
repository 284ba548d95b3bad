/*
 * Fetches a JSON object of endpoint addresses off the main thread, stores four of its string
 * fields in Requests.mmkv, then passes play_url to the callback.
 */
package com.pritatix.network.util

import android.util.Log
import com.pritatix.network.handler.PostCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GetUrlTask(
    private val postCallback: PostCallback
) {

    suspend fun run() {
        try {
            val response = withContext(Dispatchers.IO) {
                Requests.requestUtil.get("${Requests.domain}api/v1/auth/official_uri")
            }
            Log.d("com.pritatix.network", "getUrl: $response")
            val json = JSONObject(response)

            // Any missing field throws here, so keys already written stay written and the callback
            // is skipped; the catch only prints the trace.
            Requests.mmkv.encode("online_url", json.getString("customer_url"))
            Requests.mmkv.encode("website_url", json.getString("website_link"))
            Requests.mmkv.encode("server_url", json.getString("server_url"))
            Requests.mmkv.encode("play_url", json.getString("play_url"))

            postCallback.onPostComplete(json.getString("play_url"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

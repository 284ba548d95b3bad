/*
 * Looks up the IP like InitIpTask but also reports it through the callback, which receives a fixed
 * fallback string when the request or parsing fails.
 */
package com.pritatix.network.util

import android.util.Log
import com.pritatix.network.handler.PostCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class InitIpWithCallbackTask(
    private val postCallback: PostCallback
) {

    suspend fun run() {
        try {
            val response = withContext(Dispatchers.IO) {
                Requests.requestUtil.get("http://ip-api.com/json/?lang=zh-CN")
            }
            Log.d("com.pritatix.network", "ip接口数据V2: $response")
            val ip = JSONObject(response).getString("query")

            // The callback runs before the value is stored, so it cannot rely on user_ip being
            // updated yet.
            postCallback.onPostComplete(ip);
            Requests.mmkv.encode("user_ip", ip)

        } catch (e: Exception) {
            postCallback.onPostComplete("未知ip")
            e.printStackTrace()
        }
    }
}

/*
 * Looks up the device's IP from a JSON service on the IO dispatcher and stores the query field in
 * Requests.mmkv as user_ip; failures are only printed.
 */
package com.pritatix.network.util

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class InitIpTask {

    suspend fun run() {
        try {
            val ip = withContext(Dispatchers.IO) {
                Requests.requestUtil.get("http://ip-api.com/json/?lang=zh-CN")
            }
            Log.d("com.pritatix.network", "ip接口数据: $ip")
            Requests.mmkv.encode("user_ip", JSONObject(ip).getString("query"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

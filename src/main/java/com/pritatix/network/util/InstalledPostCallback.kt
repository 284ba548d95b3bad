/*
 * Acts as a PostCallback that takes an IP string, posts it with the Android ID and a fixed channel
 * to the install endpoint, and sets first_open in Requests.mmkv when the server answers code 1000.
 */
package com.pritatix.network.util

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pritatix.network.handler.PostCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class InstalledPostCallback(
    private val androidId: String,
    private val lifecycleOwner: LifecycleOwner
) : PostCallback {

    override fun onPostComplete(result: String) {
        val postData = "android=$androidId&channel=001&ip=$result"
        // Tied to the owner's lifecycle scope, so the request is cancelled if the owner is
        // destroyed first; the network call itself moves to IO.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                val res = withContext(Dispatchers.IO) {
                    Requests.requestUtil.post("${Requests.domain}api/v1/auth/install", postData)
                }
                val json = JSONObject(res)
                if (json.getInt("code") == 1000) {
                    Requests.mmkv.encode("first_open", true)
                }
                Log.d("com.pritatix.network", "安装结果: $res")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

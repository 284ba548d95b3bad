package com.pritatix.network.util

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class GetVipListTask {

    suspend fun run() {
        try {
            val data = withContext(Dispatchers.IO) {
                Requests.requestUtil.get("${Requests.domain}api/v1/auth/recharge/packages")
            }
            val encrypted = JSONObject(data).getString("data")
            // The "data" field is AES-encrypted and decrypts to a JSON array
            // Throws ClassCastException if the decrypted value is not an array. The catch below
            // then leaves "vip_list" at its previous value.
            val netVipList = AESCrypto.decrypt(encrypted) as JSONArray
            Requests.mmkv.encode("vip_list", netVipList.toString())

            val length = netVipList.length()
            for (i in 0 until length) {
                // "vip_list" is already stored by this point, so a non-object element only stops
                // the logging.
                val netVip = netVipList.getJSONObject(i)
                Log.d("com.pritatix.network", "getVipList: $netVip")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

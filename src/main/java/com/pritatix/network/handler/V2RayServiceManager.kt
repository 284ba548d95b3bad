package com.pritatix.network.handler

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pritatix.network.service.V2RayVpnService
import com.pritatix.network.util.Requests

/**
 * Starts and stops the app's VPN service. The service reports its state here, so the home page can
 * observe [running].
 */
object V2RayServiceManager {
    /** MMKV key of the node config chosen on the line page. */
    const val NODE_CONFIG_KEY = "node_config"

    private val state = MutableLiveData(false)
    val running: LiveData<Boolean> get() = state

    fun isRunning(): Boolean = state.value == true

    fun startVService(context: Context) {
        context.startService(Intent(context, V2RayVpnService::class.java))
    }

    /** Safe from any thread (the WebSocket reader calls it). */
    fun stopVService(context: Context) {
        context.stopService(Intent(context, V2RayVpnService::class.java))
    }

    /** Stores the node config and, when connected, reconnects with it. */
    fun switchNode(context: Context, nodeConfig: String) {
        Requests.mmkv.encode(NODE_CONFIG_KEY, nodeConfig)
        if (isRunning()) {
            stopVService(context)
            startVService(context)
        }
    }

    internal fun report(connected: Boolean) {
        state.postValue(connected)
    }
}

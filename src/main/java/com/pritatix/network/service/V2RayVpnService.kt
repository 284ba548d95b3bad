package com.pritatix.network.service

import android.content.Intent
import android.net.VpnService
import com.pritatix.core.ProxyCore
import com.pritatix.network.handler.V2RayServiceManager
import com.pritatix.network.util.Requests

/**
 * The app's VPN service: runs the proxy core with the chosen node config while it is started.
 */
class V2RayVpnService : VpnService() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ProxyCore.start(Requests.mmkv.decodeString(V2RayServiceManager.NODE_CONFIG_KEY, ""))
        V2RayServiceManager.report(true)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        ProxyCore.stop()
        V2RayServiceManager.report(false)
        super.onDestroy()
    }
}

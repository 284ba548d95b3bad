/*
 * Android service that owns one WebSocketClient, connects it when created and closes it when
 * destroyed. Bound clients get the service instance through the binder and can restart or close
 * the connection. START_STICKY asks the system to recreate the service after it is killed, and the
 * new instance reconnects in onCreate.
 */
package com.pritatix.network.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pritatix.network.util.Utils;
import com.tencent.mmkv.MMKV;

public class WebSocketService extends Service {
    private WebSocketClient webSocketClient;
    private final IBinder binder = new WebSocketBinder();
  MMKV mmkv = MMKV.defaultMMKV();
    public class WebSocketBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        webSocketClient = new WebSocketClient(this);
        connectWebSocket();
        Log.d("com.pritatix.network", "WebSocketService已创建");
    }

    private void connectWebSocket() {
        // The host:port comes from the MMKV key "SECOND_B", with a built-in default, so a restart
        // picks up a changed value.
        String url = "ws://" + mmkv.decodeString("SECOND_B", "203.0.113.10:18000") + "/ws?device_id=" + Utils.INSTANCE.getDeviceID() + "&x_app_id=5";
        webSocketClient.startWebSocket(url);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void restartWebSocket() {
        // Closing first clears the old heartbeat and any queued retry before the new socket opens.
        webSocketClient.closeWebSocket();
        connectWebSocket();
    }

    public void closeWebSocket() {
        webSocketClient.closeWebSocket();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webSocketClient.closeWebSocket();
        Log.d("com.pritatix.network", "WebSocketService已销毁");
    }
}

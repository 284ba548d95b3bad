/*
 * Keeps one authenticated OkHttp WebSocket open to the server and sends a JSON ping every 5
 * seconds while it is open. It stops the V2Ray service when the server pushes a logout or an
 * expired package notice. startWebSocket opens the socket and builds the heartbeat Runnable, and
 * the listener's onOpen starts that Runnable on the main-thread handler. onClosing, onFailure and
 * closeWebSocket take the Runnable off again. Failed connections are retried up to 10 times, 3
 * seconds apart, and only a successful open resets the shared retry count.
 */
package com.pritatix.network.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pritatix.network.handler.V2RayServiceManager;
import com.pritatix.network.util.Utils;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    /**
     * MMKV default store, read on each retry for the host:port saved under "SECOND_B".
     */
    private final MMKV mmkv = MMKV.defaultMMKV();
    private Context context;
    private final OkHttpClient client;
    private WebSocket webSocket;
    /**
     * Bound to the main looper, so heartbeats and delayed reconnects run on the main thread rather
     * than on OkHttp's listener thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rebuilt on every startWebSocket call, so closeWebSocket and onFailure remove whichever
     * instance is current.
     */
    private Runnable pongRunnable;
    /**
     * Counts failed attempts since the last successful open; with maxRetries at 10, the eleventh
     * failure in a row stops retrying.
     */
    private int retryCount = 0;
    private final int maxRetries = 10;
    private final long retryDelay = 3000;

    public WebSocketClient(Context context) {
        this.client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    // 使用 Interceptor 添加 Header
                    String accessToken = Utils.INSTANCE.getToken();
                    Request request = original.newBuilder()
                            .header("Authorization", "Bearer " + accessToken)
                            .build();
                    return chain.proceed(request);
                })
                .build();
        this.context = context;
    }

    /**
     * An earlier socket is not closed here, so callers replacing a connection must call
     * closeWebSocket first.
     */
    public void startWebSocket(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        WebSocketListenerImpl listener = new WebSocketListenerImpl();
        webSocket = client.newWebSocket(request, listener);

        // The Runnable reposts itself, so once onOpen schedules it the ping repeats every 5
        // seconds until a handler removal stops it.
        pongRunnable = new Runnable() {
            @Override
            public void run() {
                // 发送心跳消息
                sendPongMessage();
                // 每隔5秒再次执行此Runnable
                handler.postDelayed(this, 5000);
            }
        };
    }

    /**
     * Clearing every handler message also drops any reconnect that onFailure has queued, so a late
     * retry cannot undo a manual close.
     */
    public void closeWebSocket() {
        if (webSocket != null) {
            webSocket.close(1000, "服务关闭");
            webSocket = null;
        }
        // 移除心跳回调任务和待执行的重连
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Despite its name, this sends {"action":"ping"}; when no socket is set it only logs.
     */
    private void sendPongMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "ping");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (webSocket != null) {
            webSocket.send(String.valueOf(jsonObject));
        }
        Log.d("com.pritatix.network", "send: " + jsonObject);
    }

    private class WebSocketListenerImpl extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("com.pritatix.network", "onOpen: WebSocket连接已打开");
            // 连接成功后重新计算重试次数
            retryCount = 0;
            // 在连接建立后立即发送一条心跳消息
            sendPongMessage();
            // 启动每隔5秒发送一次心跳消息的 Runnable
            handler.postDelayed(pongRunnable, 5000);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d("com.pritatix.network", "onMessage: 收到WebSocket消息: " + text);
            try {
                JSONObject jsonObject = new JSONObject(text);
                String action = jsonObject.getString("action");
                // A logout action stops the VPN service at once; actions other than logout and
                // package_info are ignored.
                if (action.equals("logout")) {
                    V2RayServiceManager.INSTANCE.stopVService(context);
                } else if (action.equals("package_info")) {
                    // The msg field holds a JSON object encoded as a string and is parsed a second
                    // time; an exp flag of true stops the service.
                    String msg = jsonObject.getString("msg");
                    JSONObject packageInfo = new JSONObject(msg);
                    if (packageInfo.getBoolean("exp")) {
                        V2RayServiceManager.INSTANCE.stopVService(context);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.d("com.pritatix.network", "onMessage: 收到WebSocket二进制消息");
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d("com.pritatix.network", "onClosing: WebSocket连接正在关闭");
            // Answers the server's close frame with the normal closure code 1000 to complete the
            // close handshake.
            webSocket.close(1000, null);
            // 移除心跳回调任务（已被替换的旧连接不影响新连接的心跳）
            if (webSocket == WebSocketClient.this.webSocket) {
                handler.removeCallbacks(pongRunnable);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d("com.pritatix.network", "onFailure: WebSocket连接失败");
            // 移除心跳回调任务
            handler.removeCallbacks(pongRunnable);
            // 尝试重新连接
            if (retryCount < maxRetries) {
                retryCount++;
                Log.d("com.pritatix.network", "尝试重新连接WebSocket，第 " + retryCount + " 次");
                // Rebuilds the same URL the service uses; each retry is a fresh startWebSocket
                // call, and the next successful open resets retryCount to zero.
                handler.postDelayed(() -> startWebSocket("ws://" + mmkv.decodeString("SECOND_B", "203.0.113.10:18000") + "/ws?device_id=" + Utils.INSTANCE.getDeviceID() + "&x_app_id=5"), retryDelay);
            } else {
                Log.e("com.pritatix.network", "已达到最大重试次数，无法连接WebSocket");
            }
        }
    }
}

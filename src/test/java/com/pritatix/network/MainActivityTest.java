/*
 * Tests the main screen, the VPN service and the push socket service under Robolectric. Starting
 * MainActivity opens a three-page pager, starts WebSocketService and runs startup fetches whose
 * results land in MMKV and the local store. The connect button chooses a node, stores its config
 * and starts V2RayVpnService, whose start command the test runs itself with the recorded intent.
 * Push messages travel from the backend's control/push path over the socket. One test uses its own
 * MockWebServer that drops every socket, to count reconnects. Started and stopped services are
 * read from ShadowApplication queues, and reading an intent consumes it.
 */
package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.handler.V2RayServiceManager;
import com.pritatix.network.service.V2RayVpnService;
import com.pritatix.network.service.WebSocketService;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.LineActivity;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;
import com.pritatix.core.ProxyCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class MainActivityTest extends AppTestBase {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsThreePagesAndRunsTheStartupTasks() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.main_list_view);
        // The pager opens on the middle page 1; user center moves to page 2 and recommend to page
        // 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.user_center).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.user_recommend).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The first service started by the app is the socket service.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
        // Waits for each startup task's result: the vip list, play URL, first_open flag, log in
        // address and a code equal to the device id.
        waitFor(() -> Requests.INSTANCE.getMmkv().decodeString("vip_list") != null
                && Requests.INSTANCE.getMmkv().decodeString("play_url") != null
                && Requests.INSTANCE.getMmkv().decodeBool("first_open", false)
                && !CommUrlApi.INSTANCE.getLocalKV(context, "api_login").isEmpty()
                && CommUrlApi.INSTANCE.getLocalKV(context, "code").equals(Utils.INSTANCE.getDeviceID()));
        assertTrue(Requests.INSTANCE.getMmkv().decodeString("vip_list").contains("月卡"));
        assertEquals(backend.baseUrl() + "support", Requests.INSTANCE.getMmkv().decodeString("online_url"));
    }

    @Test
    public void homePageConnectsAndDisconnects() throws Exception {
        MainActivity activity = launch();
        TextView status = activity.findViewById(R.id.server_status_tv);
        activity.findViewById(R.id.start_server_layout).performClick();
        ShadowApplication app = shadowOf((Application) context);
        Intent[] vpn = new Intent[1];
        // Connecting starts the VPN service asynchronously, so the started-service queue is polled
        // until its intent appears.
        waitFor(() -> (vpn[0] = startedVpn(app)) != null);
        // no line chosen: the automatic choice is stored before the VPN starts
        assertTrue(Requests.INSTANCE.getMmkv().decodeString(V2RayServiceManager.NODE_CONFIG_KEY).contains("\"id\":101"));
        // Robolectric only records started services, so the recorded intent is fed to a service
        // controller to run the start command.
        ServiceController<V2RayVpnService> service = Robolectric.buildService(V2RayVpnService.class, vpn[0]).create().startCommand(0, 1);
        waitFor(() -> status.getText().toString().equals(context.getString(R.string.is_connect_tip)));
        assertTrue(ProxyCore.isRunning());

        // A second click stops the service; destroying it by hand turns the status back and stops
        // the core.
        activity.findViewById(R.id.start_server_layout).performClick();
        assertEquals(V2RayVpnService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        waitFor(() -> status.getText().toString().equals(context.getString(R.string.no_connect_tip)));
        assertFalse(ProxyCore.isRunning());

        // a line that gives this visitor no node leaves the VPN off
        Requests.INSTANCE.getMmkv().encode(V2RayServiceManager.NODE_CONFIG_KEY, "");
        // With the node config cleared and area 102 chosen, the click starts no VPN.
        CommUrlApi.INSTANCE.setLocalKV(context, "area_id", "102");
        activity.findViewById(R.id.start_server_layout).performClick();
        // A fixed sleep, because there is no result to poll for when nothing starts.
        Thread.sleep(500);
        assertNull(startedVpn(app));
        assertEquals(context.getString(R.string.no_connect_tip), status.getText().toString());

        activity.findViewById(R.id.buy_vip_layout).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.select_server_layout).performClick();
        assertEquals(LineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutPushStopsTheRunningVpn() throws Exception {
        ServiceController<V2RayVpnService> vpn = Robolectric.buildService(V2RayVpnService.class).create().startCommand(0, 1);
        waitFor(V2RayServiceManager.INSTANCE::isRunning);
        Robolectric.buildService(WebSocketService.class).create();
        String device = Utils.INSTANCE.getDeviceID();
        // Repeats a pong push until the backend's reply contains 1000; earlier pushes can land
        // before the service has connected.
        waitFor(() -> control("control/push", "device_id", device, "message", "{\"action\":\"pong\"}").contains("1000"));
        ShadowApplication app = shadowOf((Application) context);
        control("control/push", "device_id", device, "message", "{\"action\":\"logout\"}");
        // Polls the stopped-service queue until the VPN service appears; other stopped intents are
        // consumed along the way.
        waitFor(() -> {
            Intent stopped = app.getNextStoppedService();
            return stopped != null && V2RayVpnService.class.getName().equals(stopped.getComponent().getClassName());
        });
        vpn.destroy();
    }

    @Test
    public void socketReconnectsAfterEveryDropUntilItIsClosed() throws Exception {
        MockWebServer push = new MockWebServer();
        // every connection is opened, then dropped by the server at the client's first ping
        push.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        ((RealWebSocket) socket).failWebSocket(new IOException("dropped"), null);
                    }
                });
            }
        });
        push.start();
        // the drop shows in the server's log as a crashed connection
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.OFF);
        // Points the socket host at this server in host:port form.
        Requests.INSTANCE.getMmkv().encode("SECOND_B", push.getHostName() + ":" + push.getPort());
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create();
        // more drops than the ten retries in a row: each reconnect (3 s later) opens again
        for (int connections = 2; connections <= 12; connections++) {
            // Each loop waits for the next connection, moving the looper a second at a time to
            // pass the 3 s reconnect delay; 12 connections means 11 drops.
            int expected = connections;
            waitFor(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return push.getRequestCount() >= expected;
            });
        }
        // closed within the 3 s after the last drop: no reconnect follows
        Thread.sleep(500);
        // After the socket service is destroyed, ten more looper seconds and a sleep pass, and the
        // count must stay at 12.
        service.destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(12, push.getRequestCount());
        push.shutdown();
    }

    private static Intent startedVpn(ShadowApplication app) {
        // Drains the started-service queue up to the first VPN service intent; intents read before
        // it are lost, and null means none was started.
        for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) {
            if (V2RayVpnService.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }
}

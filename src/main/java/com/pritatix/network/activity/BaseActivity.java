/*
 * Gives every screen that extends it a light status bar on request, one modal progress dialog
 * built on first use, and a link to WebSocketService. onCreate binds without the auto-create flag,
 * so the link forms only once other code has started the service. The connection callbacks then
 * set or clear webSocketService, and restartWebSocket forwards to it only while it is set.
 * onDestroy dismisses the dialog and unbinds before the activity goes away.
 */
package com.pritatix.network.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.pritatix.network.R;
import com.pritatix.network.databinding.ProgressDialogBinding;
import com.pritatix.network.service.WebSocketService;

/**
 * Base of the Java screens: light status bar, a shared progress dialog, and a binding to the running
 * WebSocketService (made only when the service runs) so a screen can restart the socket.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog progressDialog;
    private WebSocketService webSocketService;
    /**
     * Accepts only the service's own binder type; any other binder leaves webSocketService
     * unchanged, so restartWebSocket stays a no-op.
     */
    private final ServiceConnection webSocketConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof WebSocketService.WebSocketBinder) {
                webSocketService = ((WebSocketService.WebSocketBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webSocketService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags 0 means no BIND_AUTO_CREATE: this call never starts the service and attaches only
        // when the service is running.
        bindService(new Intent(this, WebSocketService.class), webSocketConnection, 0);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing so it does not outlive its window.
        hideProgressDialog();
        unbindService(webSocketConnection);
        super.onDestroy();
    }

    protected void setLightStatus() {
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
    }

    public void showProgressDialog() {
        // Built once per activity and reused by later calls. setCancelable(false) stops back
        // presses from closing it, so only hideProgressDialog dismisses it.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(ProgressDialogBinding.inflate(getLayoutInflater()).getRoot());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void restartWebSocket() {
        if (webSocketService != null) {
            webSocketService.restartWebSocket();
        }
    }
}

/*
 * Shows the account settings screen, where three buttons open the password change screen, open the
 * account deletion screen, or start a confirmed logout. Logout goes through a dialog, then a
 * server request whose JSON reply is parsed in the callback. Only a code of 1000 leads to calls to
 * clearUserInform, stopVService and restartWebSocket and a return to MainActivity. The progress
 * dialog shown before the request is hidden on every reply, whether parsing succeeds or throws.
 */
package com.pritatix.network.activity.accountmanger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pritatix.network.R;
import com.pritatix.network.activity.BaseActivity;
import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.handler.V2RayServiceManager;
import com.pritatix.network.ui.CustomLongToast;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {
    private CustomLongToast customLongToast = new CustomLongToast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_account_setting);
        setLightStatus();
        // Pads the root by the system bar insets because edge-to-edge drawing lets content run
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.account_setting_root), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Toolbar toolbar = findViewById(R.id.account_manage_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        Button update_password = findViewById(R.id.update_password);
        update_password.setOnClickListener(v -> {
            startActivity(new Intent(AccountSettingActivity.this, ModifyPwdActivity.class));
        });
        Button out_login = findViewById(R.id.out_login);
        out_login.setOnClickListener(v -> {
            logOut();
        });
        Button delete_account = findViewById(R.id.delete_account);
        delete_account.setOnClickListener(v -> {
            startActivity(new Intent(AccountSettingActivity.this, DeleteAccountActivity.class));
        });
    }

    private void logOut() {
        // Only the second listener does any work, and it is paired with the second button label,
        // so tapping the first button runs an empty handler here.
        Utils.INSTANCE.showDialog(AccountSettingActivity.this, "退出登录", "退出前请牢记账号密码，避免丢失", "取消", "确定",
                v -> {
                },
                v -> {
                    showProgressDialog();
                    Requests.INSTANCE.logOut(AccountSettingActivity.this, response -> {
                        Log.d("com.pritatix.network", "logOut: " + response);
                        try {
                            // The reply must be JSON with an int code and a string msg; a missing
                            // key or malformed text throws into the catch, which shows the
                            // exception message instead of msg.
                            JSONObject jb = new JSONObject(response);
                            int code = jb.getInt("code");
                            String msg = jb.getString("msg");
                            // 1000 is the only success value; any other code skips the clearing
                            // steps and just shows msg.
                            if (code == 1000) {
                                Utils.INSTANCE.clearUserInform(AccountSettingActivity.this);
                                V2RayServiceManager.INSTANCE.stopVService(AccountSettingActivity.this);
                                restartWebSocket();
                                Intent jumpIntent = new Intent(AccountSettingActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP finishes the activities above an
                                // existing MainActivity in the task, this one included, and hands
                                // that instance the intent instead of creating a new one.
                                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(jumpIntent);
                            }
                            hideProgressDialog();
                            customLongToast.show(AccountSettingActivity.this, msg);
                        } catch (Exception e) {
                            hideProgressDialog();
                            customLongToast.show(AccountSettingActivity.this, e.getMessage());
                        }
                    });
                });
    }
}

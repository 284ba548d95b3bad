/*
 * Changes the account password. Tapping the layout rejects a blank entry, shows the progress bar
 * and sends the new password to the server. The reply callback parses JSON and shows its msg; on
 * code 1000 it passes the new password to Utils.setPassword and returns to MainActivity. The
 * progress bar is hidden on every reply, including replies that fail to parse.
 */
package com.pritatix.network.activity.accountmanger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pritatix.network.R;
import com.pritatix.network.activity.BaseActivity;
import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.ui.CustomLongToast;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {
    private ProgressBar progressBar;
    private final CustomLongToast customLongToast = new CustomLongToast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_modify_pwd);
        setLightStatus();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.modify_pwd_root), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Toolbar toolbar = findViewById(R.id.modify_pwd_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        progressBar = findViewById(R.id.modify_pwd_progressBar);
        final EditText tie_new_password = findViewById(R.id.tie_new_password);
        LinearLayout layout = findViewById(R.id.modify_pwd_layout);
        layout.setOnClickListener(v -> {
            String newPassword = String.valueOf(tie_new_password.getText());
            // The blank check uses trim, but the untrimmed text is what gets sent and later
            // stored.
            if (newPassword.trim().isEmpty()) {
                customLongToast.show(ModifyPwdActivity.this, "密码不能为空");
                return;
            }
            // The bar is shown before the request so it covers the wait, and the reply callback is
            // the only place that hides it again.
            progressBar.setVisibility(View.VISIBLE);
            modifyPwd(newPassword);
        });
    }

    private void modifyPwd(String newPassword) {
        Requests.INSTANCE.modifyPwd(ModifyPwdActivity.this, newPassword, response -> {
            try {
                Log.d("com.pritatix.network", "修改密码结果: " + response);
                // A reply without an int code or a string msg throws here, and the catch then logs
                // it, hides the bar and shows the exception message.
                JSONObject jb = new JSONObject(response);
                int code = jb.getInt("code");
                String msg = jb.getString("msg");
                customLongToast.show(ModifyPwdActivity.this, msg);
                if (code == 1000) {
                    // setPassword runs only after the server returns 1000, so a failed request
                    // leaves the stored value untouched.
                    Utils.INSTANCE.setPassword(newPassword);
                    Intent jumpIntent = new Intent(ModifyPwdActivity.this, MainActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task receives
                    // this intent and every activity above it, this screen included, is finished.
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(jumpIntent);
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.d("com.pritatix.network", "更新密码报错: " + e.getMessage());
                progressBar.setVisibility(View.GONE);
                customLongToast.show(ModifyPwdActivity.this, e.getMessage());
            }
        });
    }
}

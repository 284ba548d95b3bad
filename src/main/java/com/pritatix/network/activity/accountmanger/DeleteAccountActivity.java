/*
 * Deletes the account after the user re-enters the password. Tapping the layout checks that the
 * field is not blank, asks for confirmation in a dialog, shows the progress bar and sends the
 * password to the server. The callback parses the JSON reply and shows its msg in every case. On
 * code 1000 it calls clearUserInform, restartWebSocket and stopVService and returns to
 * MainActivity. The warning text is built once in onCreate, with the value from Utils.getUsername
 * coloured red.
 */
package com.pritatix.network.activity.accountmanger;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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

public class DeleteAccountActivity extends BaseActivity {
    private final CustomLongToast customLongToast = new CustomLongToast();
    /**
     * Made visible when the user confirms deletion, and hidden again in both the success and error
     * paths of the reply callback.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_delete_account);
        setLightStatus();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.delete_account_root), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Toolbar toolbar = findViewById(R.id.delete_account_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        progressBar = findViewById(R.id.delete_account_progressBar);
        final EditText verify_password = findViewById(R.id.verify_password);
        LinearLayout layout = findViewById(R.id.delete_account_layout);
        layout.setOnClickListener(v -> {
            String password = String.valueOf(verify_password.getText());
            // A password of only spaces counts as empty, but a non-blank one is passed on
            // untrimmed.
            if (password.trim().isEmpty()) {
                customLongToast.show(DeleteAccountActivity.this, "密码不能为空");
                return;
            }
            deleteDialog(password);
        });
        initDeleteTv();
    }

    /**
     * Here the first listener does the work, matching the first button label; the logout dialog in
     * the settings screen uses the reverse order.
     */
    private void deleteDialog(String password) {
        Utils.INSTANCE.showDialog(DeleteAccountActivity.this, "警告", "注销后您的账号数据将被清除，不可恢复！", "确定", "取消",
                v -> {
                    progressBar.setVisibility(View.VISIBLE);
                    deleteAccount(password);
                },
                v -> {
                });
    }

    private void deleteAccount(String password) {
        Requests.INSTANCE.deleteAccount(DeleteAccountActivity.this, password, response -> {
            try {
                Log.d("com.pritatix.network", "注销账户结果: " + response);
                JSONObject jb = new JSONObject(response);
                int code = jb.getInt("code");
                String msg = jb.getString("msg");
                // msg is shown before the code is checked, so the user sees the server's text on
                // success and failure alike.
                customLongToast.show(DeleteAccountActivity.this, msg);
                // Only 1000 counts as success; on any other code nothing is cleared and the user
                // stays on this screen.
                if (code == 1000) {
                    Utils.INSTANCE.clearUserInform(DeleteAccountActivity.this);
                    restartWebSocket();
                    V2RayServiceManager.INSTANCE.stopVService(DeleteAccountActivity.this);
                    Intent jumpIntent = new Intent(DeleteAccountActivity.this, MainActivity.class);
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(jumpIntent);
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.d("com.pritatix.network", "注销账号报错: " + e.getMessage());
                progressBar.setVisibility(View.GONE);
                customLongToast.show(DeleteAccountActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Fills the warning string with the username and colours that name red. For example, if the
     * name is 5 characters long and starts at index 10 of the formatted text, the span covers 10
     * up to but not including 15.
     */
    private void initDeleteTv() {
        TextView delete_account_tv = findViewById(R.id.delete_account_tv);
        String account = Utils.INSTANCE.getUsername();
        String text = getString(R.string.logout_warning, account);
        final SpannableString ss = new SpannableString(text);
        // indexOf returns the first occurrence, so if the name text also appears earlier in the
        // template, that earlier match is the one coloured.
        final int start = text.indexOf(account);
        final int end = start + account.length();
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red));
        ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        delete_account_tv.setText(ss);
    }
}

/*
 * Shows the account page: the current username and expiry time, plus rows that open login or
 * account settings, membership, online service, log upload and update checking. onViewCreated pads
 * the root by the system-bar top inset, caches the two text views, wires the click listeners, then
 * fills the texts. onResume fills the texts again, so values changed while another screen was in
 * front appear on return. Log upload and update checking act on the host through getMainActivity,
 * which yields a result only when the host is MainActivity.
 */
package com.pritatix.network.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritatix.network.R;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.activity.OnlineActivity;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.activity.accountmanger.AccountSettingActivity;
import com.pritatix.network.ui.CustomLongToast;
import com.pritatix.network.util.Utils;

import org.json.JSONObject;

public class MyFragment extends Fragment {
    /**
     * A single toast helper is reused for every message this fragment shows.
     */
    private final CustomLongToast customLongToast = new CustomLongToast();
    private TextView centerLoginState;
    private TextView centerExpireTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置状态栏占位
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.my_fragment_root_view), (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top system-bar inset is applied, and left, right and bottom padding are
            // reset to zero, overriding any padding from the layout.
            v.setPadding(0, statusBars.top, 0, 0);
            return insets;
        });

        centerLoginState = view.findViewById(R.id.center_login_state);
        centerExpireTime = view.findViewById(R.id.center_expire_time);
        initViewLister(view);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads username and expiry from Utils each time the fragment returns to the
        // foreground, after the first fill done in onViewCreated.
        initUI();
    }

    /**
     * Both texts come from Utils' current state; the expiry is passed as the single format
     * argument of the center_expire_time_tv string resource.
     */
    private void initUI() {
        centerLoginState.setText(Utils.INSTANCE.getUsername());
        centerExpireTime.setText(getString(R.string.center_expire_time_tv, Utils.INSTANCE.getExpireTime()));
    }

    private void initViewLister(View view) {
        // 个人信息点击事件
        LinearLayout centerUserInfoLayout = view.findViewById(R.id.center_user_info_layout);
        // Login status is read at click time, not when the listener is set, so the same row opens
        // account settings when logged in and the login screen otherwise.
        centerUserInfoLayout.setOnClickListener(v -> {
            if (Utils.INSTANCE.getLoginStatus()) {
                startActivity(new Intent(requireContext(), AccountSettingActivity.class));
            } else {
                startActivity(new Intent(requireContext(), LoginActivity.class));
            }
        });
        // 立即开通会员按钮点击事件
        LinearLayout centerOpenMembership = view.findViewById(R.id.center_open_membership);
        centerOpenMembership.setOnClickListener(v -> startActivity(new Intent(requireContext(), VipActivity.class)));
        // 在线客服点击事件
        LinearLayout centerService = view.findViewById(R.id.center_service);
        centerService.setOnClickListener(v -> startActivity(new Intent(requireContext(), OnlineActivity.class)));

        // 账号设置点击事件
        LinearLayout centerAccountSetting = view.findViewById(R.id.center_account_setting);
        centerAccountSetting.setOnClickListener(v -> {
            if (Utils.INSTANCE.getLoginStatus()) {
                startActivity(new Intent(requireContext(), AccountSettingActivity.class));
            } else {
                startActivity(new Intent(requireContext(), LoginActivity.class));
            }
        });

        // 上传日志
        LinearLayout centerUploadLog = view.findViewById(R.id.center_upload_log);
        centerUploadLog.setOnClickListener(v -> logUpload());
        // 当前版本号TextView
        TextView centerCheckVersionTv = view.findViewById(R.id.center_check_version_tv);
        // The version shown is a fixed string passed as the format argument; ShareFragment sends
        // the same string as its login version.
        centerCheckVersionTv.setText(getString(R.string.center_check_version_tv_tv, "1.1.23"));
        // 检查更新点击事件
        LinearLayout centerCheckUpdate = view.findViewById(R.id.center_check_update);
        centerCheckUpdate.setOnClickListener(v -> {
            // When Utils reports a pending update, MainActivity is told to handle it and the pager
            // moves to page 1; otherwise only a toast appears.
            if (isUpdate()) {
                getMainActivity().fragmentCheckUpdate();
                openViewPage(1);
            } else {
                customLongToast.show(requireContext(), "当前为最新版本");
            }
        });
    }

    private void logUpload() {
        String dialogTitle = getString(R.string.menu_log);
        String desc = getString(R.string.dialog_desc_log);
        // The left button has an empty listener. Only the right button starts the upload, and it
        // shows the progress dialog first.
        Utils.INSTANCE.showDialog(requireContext(), dialogTitle, desc, "取消", getString(R.string.menu_log), v -> {
        }, v -> {
            getMainActivity().showProgressDialog();
            // The callback gets the raw response string, which must be JSON with an integer code.
            // Code 1000 opens a success dialog offering the online service. Any other code shows
            // msg in an error dialog whose left button copies that text.
            Utils.INSTANCE.uploadLogNow(requireActivity(), s -> {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1000) {
                        String dialogTitle1 = "日志上传成功";
                        String desc1 = getString(R.string.dialog_log_success_desc);
                        Utils.INSTANCE.showDialog(requireContext(), dialogTitle1, desc1, "取消", getString(R.string.dialog_btn_connect_intercom), v1 -> {
                        }, v1 -> startActivity(new Intent(requireContext(), OnlineActivity.class)));

                    } else {
                        String errorMsg = getString(R.string.toast_log_failed, msg);
                        Utils.INSTANCE.showDialog(requireContext(), "日志上传失败", errorMsg, "复制", getString(R.string.dialog_btn_connect_intercom), v1 -> {
                            Utils.INSTANCE.clipboardUtil(requireContext(), errorMsg);
                            customLongToast.show(requireContext(), "复制成功");
                        }, v1 -> startActivity(new Intent(requireContext(), OnlineActivity.class)));
                    }
                    // The progress dialog is hidden on both branches and again in the catch block,
                    // so it closes whether parsing succeeds or throws.
                    getMainActivity().hideProgressDialog();
                } catch (Exception e) {
                    Log.d("com.pritatix.network", "上传日志报错: " + e.getMessage());
                    getMainActivity().hideProgressDialog();
                    // On a parse failure, the toast shows the raw response string rather than the
                    // exception message.
                    customLongToast.show(requireContext(), getString(R.string.toast_log_failed, s));
                }
            });
        });
    }

    private boolean isUpdate() {
        return Utils.INSTANCE.getAppUpdateState();
    }

    /**
     * Returns null when the fragment is detached or hosted by an activity other than MainActivity.
     */
    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        return null;
    }

    private void openViewPage(int position) {
        // Looks up the pager in the host activity's layout and ignores a missing pager;
        // getActivity() itself must be non-null.
        ViewPager viewPager = getActivity().findViewById(R.id.main_list_view);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }
}

/*
 * Drives the referral page. It shows the device ID as the user's share code, offers a QR code and
 * a text message for sharing the download link, and provides a dialog for entering someone else's
 * share code. The referral count and hours are drawn first from values cached in MMKV. They are
 * then refreshed by a request on each resume or pull-to-refresh: a refresh login when logged in,
 * otherwise a visitor init. A successful reply updates the text, writes the cache and decides
 * whether the enter-code button is visible.
 */
package com.pritatix.network.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pritatix.network.R;
import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.ui.CustomLongToast;
import com.pritatix.network.util.AESCrypto;
import com.pritatix.network.util.QRCodeGenerator;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ShareFragment extends Fragment {
    /**
     * The default MMKV instance is read while the fragment object is constructed, for the cached
     * values, and written after each successful refresh.
     */
    private final MMKV mmkv = MMKV.defaultMMKV();
    private final CustomLongToast customLongToast = new CustomLongToast();
    private TextView shareData;
    private TextView exitShareNumber;
    private TextView shareNumber;
    private SwipeRefreshLayout rRefresh;
    /**
     * The cached hours and count are read once, when the fragment object is built, and default to
     * "0". Later cache writes do not update these fields, so a failed refresh falls back to the
     * values present at construction.
     */
    String cacheHours = mmkv.decodeString("recommend_hours", "0");
        String cachePeople = mmkv.decodeString("recommend_sum", "0");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置状态栏占位
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.share_root_view), (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Applies the same top-inset padding as the account page, with the other three sides
            // reset to zero.
            v.setPadding(0, statusBars.top, 0, 0);
            return insets;
        });

        shareData = view.findViewById(R.id.share_data);
        exitShareNumber = view.findViewById(R.id.exit_share_number);
        shareNumber = view.findViewById(R.id.share_number);
        rRefresh = view.findViewById(R.id.r_refresh);

        exitShareNumber.setOnClickListener(v -> showShareCodeDialog());
        // Cached numbers are drawn at once so the page shows values before any network reply; the
        // count comes first and the hours second, matching initShareData.
        initShareData(cachePeople, cacheHours);
        // The share code shown is the device ID from Utils; the visitor branch of the refresh may
        // replace it with the device_id the server returns.
        shareNumber.setText(Utils.INSTANCE.getDeviceID());
        rRefresh.setOnRefreshListener(this::refreshShareData);
        Button shareByUrl = view.findViewById(R.id.share_url);
        shareByUrl.setOnClickListener(vv -> shareByUrlDialog());

        // The QR bitmap is built inside the URL callback, so the card becomes clickable only after
        // the URL arrives, and the same bitmap is both displayed and shared.
        Requests.INSTANCE.getUrl(this, s -> {
            Bitmap logoBitmap = QRCodeGenerator.generateQRCodeWithIcon(s,
                    ContextCompat.getDrawable(requireContext(), R.drawable.list_default), 300, 50);
            CardView centerCardView = view.findViewById(R.id.qr_card);
            centerCardView.setOnClickListener(vv -> shareByQr(logoBitmap));
            ImageView ivQr = view.findViewById(R.id.iv_qr);
            ivQr.setImageBitmap(logoBitmap);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRefer turns the spinner on and refreshes, so the counts update every time the page
        // comes to the front, including the first time it is shown.
        autoRefer();
    }

    // url推荐方法
    private void shareByUrlDialog() {
        String agentId = Utils.INSTANCE.getDeviceID();
        // The same default URL as shareByQr, until the link is stored.
        String playUrl = mmkv.decodeString("play_url", "https://download.example/app.apk");
        // The text embeds the stored play_url and the user's device ID as the share code.
        String shareText = "目前为止我用过最好的梯子，播放Youtube、Netflix 高清视频从未如此轻松。\n\n下载链接（推荐使用 Chrome 浏览器访问）：" + playUrl + "\n\n安装后填写我的分享码：" + agentId + " 你能多得1天会员！";
        // The left button copies the text to the clipboard. The right button opens the system
        // share chooser with the text as plain-text content.
        Utils.INSTANCE.showDialog(requireContext(),"分享文案", shareText, "复制文案", "立即分享", v1 -> {
            Utils.INSTANCE.clipboardUtil(requireContext(), shareText);
            customLongToast.show(requireContext(),"分享文案已经复制到剪贴板，快去粘贴吧。");
        }, v2 -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "分享到"));
        });
    }


    // qr推荐方法
    private void shareByQr(Bitmap logoBitmap) {
        // Uses the same key and default as the text share, so both routes send the same link.
        String playUrl = mmkv.decodeString("play_url", "https://download.example/app.apk");

        if (logoBitmap != null) {
            // Writes the bitmap as a PNG into the cache's images folder, then shares it through a
            // content URI whose authority is the package name plus .fileprovider. A FileProvider
            // for that authority must expose the cache images folder, or getUriForFile throws
            // IllegalArgumentException.
            try {
                // 将Bitmap保存到应用的内部缓存目录
                File imagePath = new File(requireContext().getCacheDir(), "images");
                // 创建子文件夹（如果不存在）
                imagePath.mkdirs();
                // 图片文件路径
                File imageFile = new File(imagePath, "share_qr.png");
                // The file name is fixed, so each share overwrites the previous image.
                FileOutputStream fos = new FileOutputStream(imageFile);
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // 获取文件的Uri
                Uri imageUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", imageFile);

                // 创建分享Intent
                if (imageUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI; the download
                    // link travels alongside the image as EXTRA_TEXT.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "扫码下载吧：" + playUrl);
                    startActivity(Intent.createChooser(shareIntent, "分享二维码"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                customLongToast.show(requireContext(), "分享失败：" + e.getMessage());
            }
        } else {
            customLongToast.show(requireContext(), "二维码生成失败，无法分享");
        }
    }

    private void initShareData(String recommendSum, String recommendHours) {
        // Fills the share_data_tv format with the count as the first argument and the hours as the
        // second.
        shareData.setText(getString(R.string.share_data_tv, recommendSum, recommendHours));
    }

    // 显示分享码的 Dialog
    private void showShareCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own window, so layout params
        // on the XML root are not applied.
        View dialogView = inflater.inflate(R.layout.dialog_share_code_layout, null);
        builder.setView(dialogView);

        EditText editText = dialogView.findViewById(R.id.editTextShareCode);
        Button button = dialogView.findViewById(R.id.btn_left);

        AlertDialog alertDialog = builder.create();

        // 按钮点击事件
        button.setOnClickListener(v -> {
            // Input is trimmed, so a code of only whitespace counts as empty. The dialog is
            // dismissed on either branch.
            String shareCode = editText.getText().toString().trim();

            if (!shareCode.isEmpty()) {
                handleRecommendId(shareCode);
            } else {
                showDialog("分享码不能为空哦");
            }
            // 关闭对话框
            alertDialog.dismiss();
        });

        alertDialog.setOnShowListener(dialog -> {
            Window window = alertDialog.getWindow();
            if (window != null) {
                int width = getResources().getDisplayMetrics().widthPixels;
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The width is set once the dialog is shown, at 85% of the screen width; for
                // example, 1080 px gives 918 px.
                layoutParams.width = (int) (width * 0.85f);
                window.setAttributes(layoutParams);
            }
        });
        alertDialog.show();
    }

    private void handleRecommendId(String recommendId) {
        // The progress dialog is shown before the request, and each path through the callback,
        // including the catch, hides it again.
        getMainActivity().showProgressDialog();
        Requests.INSTANCE.referrerID(this, recommendId, s -> {
            try {
                Log.d("com.pritatix.network", "推荐ID结果: " + s);
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");
                // Code 1000 opens a dialog whose button switches the pager to page 1, and it also
                // refreshes the counts; any other code shows the server's msg.
                if (code == 1000) {
                    Utils.INSTANCE.showDialog(requireContext(), "恭喜你", "获得了1天会员", "去使用", v -> openViewPage(1));
                    autoRefer();
                } else {
                    showDialog(msg);
                }
                getMainActivity().hideProgressDialog();
            } catch (Exception e) {
                Log.d("com.pritatix.network", "推荐ID报错: " + e.getMessage());
                getMainActivity().hideProgressDialog();
                // A missing code or msg field, or a reply that is not JSON, lands here, and the
                // exception message is shown as the notice.
                showDialog(e.getMessage());
            }
        });
    }


    /**
     * An empty recommend_up shows the enter-code button, and any non-empty value hides it.
     */
    private void recommendBtnVisibility(String s) {
        if (s.isEmpty()) {
            exitShareNumber.setVisibility(View.VISIBLE);
        } else {
            exitShareNumber.setVisibility(View.GONE);
        }
    }

    private void autoRefer() {
        // The spinner is turned on by hand because setRefreshing does not fire the refresh
        // listener; refreshShareData turns it off in its callback.
        rRefresh.setRefreshing(true);
        refreshShareData();
    }

    /**
     * Callback for one refresh attempt. On failure it receives the cached values read at
     * construction instead of server data.
     */
    private interface RefreshLister {
        void requestFinish(boolean isSuccess, String people, String hours);

    }

    private void refreshShareDataRequest(RefreshLister refreshLister) {
        if (Utils.INSTANCE.getLoginStatus()) {
            String username = Utils.INSTANCE.getUsername();
            String password = Utils.INSTANCE.getPassword();
            String deviceId = Utils.INSTANCE.getDeviceID();
            // Credentials, device ID and IP come from Utils; channel and version are fixed
            // strings, and isRefresh is passed as true.
            String channel = "001";
            String version = "1.1.23";
            String ip = Utils.INSTANCE.getIP();
            boolean isRefresh = true;
            Requests.INSTANCE.login(this, username, password, deviceId, channel, version, ip, isRefresh, s -> {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String encryptData = jsonObject.getString("data");
                    // The login reply holds the fields inside an encrypted data string. The cast
                    // requires AESCrypto.decrypt to return a JSONObject; otherwise the
                    // ClassCastException goes to the catch.
                    JSONObject data = (JSONObject) AESCrypto.decrypt(encryptData);
                    String recommendSum = data.getString("recommend_sum");
                    String recommendHours = data.getString("recommend_hours");
                    String recommendUp = data.getString("recommend_up");
                    // All three fields are read before anything changes, so if one is missing,
                    // nothing is shown or cached and the failure path runs.
                    recommendBtnVisibility(recommendUp);

                    refreshLister.requestFinish(true, recommendSum, recommendHours);
                    // 缓存
                    mmkv.encode("recommend_sum", recommendSum);
                    mmkv.encode("recommend_hours", recommendHours);
                } catch (Exception e) {
                    Log.d("com.pritatix.network", "刷新数据报错: " + e.getMessage());
                    refreshLister.requestFinish(false, cachePeople, cacheHours);
                }
            });
        } else {
            // In the visitor path the reply is parsed as plain JSON with the same three fields
            // plus device_id, and device_id replaces the displayed share code.
            Requests.INSTANCE.initVisitor(this, requireContext(), s -> {
                try {
                    Log.d("com.pritatix.network", "refreshShareDataRequest: " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    String deviceId = jsonObject.getString("device_id");
                    String recommendSum = jsonObject.getString("recommend_sum");
                    String recommendHours = jsonObject.getString("recommend_hours");
                    String recommendUp = jsonObject.getString("recommend_up");
                    recommendBtnVisibility(recommendUp);
                    refreshLister.requestFinish(true, recommendSum, recommendHours);
                    // 缓存
                    mmkv.encode("recommend_sum", recommendSum);
                    mmkv.encode("recommend_hours", recommendHours);
                    shareNumber.setText(deviceId);
                } catch (Exception e) {
                    Log.d("com.pritatix.network", "刷新数据报错: " + e.getMessage());
                    refreshLister.requestFinish(false, cachePeople, cacheHours);
                }
            });
        }
    }

    private void refreshShareData() {
        // Only a successful result redraws the text; on failure a toast appears and the old text
        // stays. The spinner is stopped in both cases.
        refreshShareDataRequest((isSuccess, people, hours) -> {
            if (isSuccess) {
                initShareData(people, hours);
            } else {
                customLongToast.show(requireContext(), "数据更新失败，请检查网络");
            }
            rRefresh.setRefreshing(false);
        });
    }

    /**
     * A one-button notice dialog with a fixed title; the button's listener is empty.
     */
    private void showDialog(String desc) {
        Utils.INSTANCE.showDialog(requireContext(), "提示", desc, "知道了", v -> {
        });
    }

    /**
     * Returns null unless the fragment is attached to a MainActivity.
     */
    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        return null;
    }

    private void openViewPage(int position) {
        // Page 1 of the host's pager is the target after a successful share-code entry.
        ViewPager viewPager = getActivity().findViewById(R.id.main_list_view);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }
}

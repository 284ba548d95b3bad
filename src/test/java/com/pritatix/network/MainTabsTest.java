/*
 * Drives MainActivity under Robolectric. Each test builds at least one fresh activity, clicks
 * views by id, and then checks one of three things: the intent that was started, the latest dialog
 * or toast, or a view's text. Meanwhile the backend from the base class answers the app's network
 * calls. Results the app produces later are polled with waitFor rather than asserted at once. The
 * tests share process-wide state: the MMKV store, the device ID, ShadowDialog and ShadowToast, and
 * the backend field, which the log test stops and replaces.
 */
package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.activity.OnlineActivity;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.activity.accountmanger.AccountSettingActivity;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine and Share tabs of MainActivity, and the dialogs and toast they use. */
public class MainTabsTest extends AppTestBase {

    @Test
    public void mineTabShowsTheSessionAndRoutesItsRows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Opens the Mine tab; the assertions below read views inside it.
        activity.findViewById(R.id.user_center).performClick();
        TextView name = activity.findViewById(R.id.center_login_state);
        // With no session the name label reads 未登录 (not logged in).
        assertEquals("未登录", name.getText().toString());
        // 1.1.23 is the installed version that the update check in the third test compares
        // against.
        assertEquals("当前版本 1.1.23", ((TextView) activity.findViewById(R.id.center_check_version_tv)).getText().toString());
        // Logged out, the user row leads to LoginActivity. getNextStartedActivity pops that
        // intent, so each later check sees only the intent of its own click.
        activity.findViewById(R.id.center_user_info_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After registering alice01 the app is signed in as that user, as the label check shows. A
        // new account has an expiry of zero, which the backend formats as 未开通, the text checked
        // two lines below.
        CommUrlApi.INSTANCE.doRegister(context, "alice01", "", "secret1");
        // The label is read again only after a pause and resume, which is when the tab picks up
        // the new session.
        controller.pause().resume();
        assertEquals("alice01", name.getText().toString());
        assertEquals("到期时间：未开通", ((TextView) activity.findViewById(R.id.center_expire_time)).getText().toString());
        // Once signed in, the rows for settings, membership and service each open their own
        // activity.
        activity.findViewById(R.id.center_account_setting).performClick();
        assertEquals(AccountSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.center_open_membership).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.center_service).performClick();
        assertEquals(OnlineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadLogReportsSuccessAndFailure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking upload opens a confirm dialog; its right button sends the log.
        activity.findViewById(R.id.center_upload_log).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The result dialog's title becomes 日志上传成功 (upload succeeded) only once the request
        // returns, so it is polled.
        waitFor(() -> dialogText(R.id.title).equals("日志上传成功"));
        // The backend keeps the last log per device ID, so a stored entry proves the upload went
        // out under this device.
        assertNotNull(backend.uploadedLog(Utils.INSTANCE.getDeviceID()));

        // With the port closed, the next upload fails and the dialog shows the network error.
        backend.stop();
        activity.findViewById(R.id.center_upload_log).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> dialogText(R.id.title).equals("日志上传失败"));
        assertTrue(dialogText(R.id.content).startsWith("日志上传失败：网络错误"));
        // The left button of the failure dialog copies its text to the clipboard and toasts 复制成功
        // (copied).
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("日志上传失败"));
        assertEquals("复制成功", toastText());
        // Starts a new server on a free port, so the backend field again holds a running one, as
        // at the start of the test.
        backend = com.pritatix.backend.BackendServer.start(0);
    }

    @Test
    public void checkUpdateOpensTheOverlayOnlyForANewerVersion() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_list_view);
        // A stored app_version equal to the installed 1.1.23 is not newer: a toast says 当前为最新版本
        // (already the latest) and the overlay stays hidden.
        Requests.INSTANCE.getMmkv().encode("app_version", "1.1.23");
        activity.findViewById(R.id.center_check_update).performClick();
        assertEquals("当前为最新版本", toastText());
        assertEquals(View.GONE, activity.findViewById(R.id.main_update_layout).getVisibility());
        // 1.1.9 must also count as older, so the check cannot compare plain strings, under which
        // 1.1.9 sorts after 1.1.23. Compared as numbers, its last part, 9, is below 23.
        Requests.INSTANCE.getMmkv().encode("app_version", "1.1.9");
        // Clears the first toast so the next assertion sees the toast of the second click.
        ShadowToast.reset();
        activity.findViewById(R.id.center_check_update).performClick();
        assertEquals("当前为最新版本", toastText());
        assertEquals(View.GONE, activity.findViewById(R.id.main_update_layout).getVisibility());

        Requests.INSTANCE.getMmkv().encode("app_version", "1.1.24");
        // Leaves the pager on page 2, so the move to page 1 polled below can only come from the
        // update check.
        pager.setCurrentItem(2, false);
        activity.findViewById(R.id.center_check_update).performClick();
        // 1.1.24 is newer, so the overlay appears and names that version.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_update_layout).getVisibility());
        assertEquals("发现新版本 1.1.24，点击更新", ((TextView) activity.findViewById(R.id.update_tv)).getText().toString());
        waitFor(() -> pager.getCurrentItem() == 1);
        activity.findViewById(R.id.close_update_tip).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.main_update_layout).getVisibility());
    }

    @Test
    public void shareTabShowsCodeCountsAndQrAndBindsAFriendsCode() throws Exception {
        // Overrides device_id on the visitor call with friend0001 so that device exists on the
        // backend. Bind there answers 分享码不存在 for any code of a device it has not seen.
        control("api/v1/auth/visitor", "device_id", "friend0001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.user_recommend).performClick();
        // The share code shown is the device ID.
        String code = Utils.INSTANCE.getDeviceID();
        assertEquals(code, ((TextView) activity.findViewById(R.id.share_number)).getText().toString());
        // The QR image is set later, so it is polled until a drawable appears.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_qr)).getDrawable() != null);
        TextView counts = activity.findViewById(R.id.share_data);
        // A device with no referrals yet shows 0 people invited and 0 hours earned.
        waitFor(() -> counts.getText().toString().equals("已邀请 0 人，共获得 0 小时会员"));

        // Opens the dialog for entering a friend's code; its left button submits.
        activity.findViewById(R.id.exit_share_number).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextShareCode)).setText("nobody");
        input.findViewById(R.id.btn_left).performClick();
        // An unknown code fails with 分享码不存在 (share code does not exist).
        waitFor(() -> dialogText(R.id.content).equals("分享码不存在"));

        activity.findViewById(R.id.exit_share_number).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextShareCode)).setText(" friend0001 ");
        input.findViewById(R.id.btn_left).performClick();
        waitFor(() -> dialogText(R.id.title).equals("恭喜你"));
        // After a successful bind, the entry for a friend's code is hidden.
        waitFor(() -> activity.findViewById(R.id.exit_share_number).getVisibility() == View.GONE);
        // Puts the visitor call back on the real device ID for the rest of the test.
        control("api/v1/auth/visitor", "device_id", code);

        activity.findViewById(R.id.share_url).performClick();
        // The share text holds the download link built from the backend URL, plus this device's
        // code.
        assertTrue(dialogText(R.id.content).contains(backend.baseUrl() + "download/app.apk"));
        assertTrue(dialogText(R.id.content).contains(code));
        // Confirming wraps the text share in a chooser intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, text.getAction());

        // The QR card shares the image through a chooser whose inner intent carries a content URI
        // from the app's FileProvider.
        activity.findViewById(R.id.qr_card).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pritatix.network.fileprovider", image.getAuthority());
    }

    @Test
    public void eventDialogCanBeSilencedForToday() throws Exception {
        // The first launch only loads the event state; the dialog is checked on a second launch,
        // after isStartNewEvent turns true.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> Utils.INSTANCE.isStartNewEvent());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog belongs to the second activity and is the event dialog.
        Dialog event = ShadowDialog.getLatestDialog();
        assertTrue(event.isShowing());
        assertEquals("限时活动：首次开通会员享8折优惠", ((TextView) event.findViewById(R.id.content)).getText().toString());
        ((android.widget.CheckBox) event.findViewById(R.id.cb_no_more_today)).setChecked(true);
        event.findViewById(R.id.btn_left).performClick();
        assertTrue(!event.isShowing());

        // Forgets earlier dialogs, so a null below means the third launch showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Drives the account and VIP screens under Robolectric by clicking real views and dialog buttons,
 * and uses the base class's polling helpers to wait on background requests. Most tests first
 * create a session through CommUrlApi's register so the screens see a logged-in user. They then
 * assert on toasts, dialog titles, started intents and the stored session. The payment tests also
 * register this object on EventBus to count PaymentSuccessEvent posts, and they mark orders paid
 * through the backend's control endpoint between queries.
 */
package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.activity.OnlineActivity;
import com.pritatix.network.activity.UPayActivity;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.activity.accountmanger.AccountSettingActivity;
import com.pritatix.network.activity.accountmanger.DeleteAccountActivity;
import com.pritatix.network.activity.accountmanger.ModifyPwdActivity;
import com.pritatix.network.service.V2RayVpnService;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.ui.ShareActivity;
import com.pritatix.network.util.PaymentSuccessEvent;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Account settings, password, deletion, and the Java VIP purchase with its pay pages. */
public class AccountAndVipTest extends AppTestBase {

    /**
     * Asserting through Utils confirms that the register leaves a session the Java-side screens
     * read as logged in.
     */
    private void register(String name, String password) {
        CommUrlApi.INSTANCE.doRegister(context, name, "", password);
        assertTrue(Utils.INSTANCE.getLoginStatus());
    }

    @Test
    public void logoutEndsTheSessionAndStopsTheVpn() throws Exception {
        // Registers through the login screen itself, so the whole UI path is what writes the
        // session here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "bobby01", "secret1");
        clickText(login, "注册并登录");
        waitFor(() -> texts(login).contains("注册成功"));
        clickText(login, "确定");
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        activity.findViewById(R.id.out_login).performClick();
        // btn_right confirms the logout dialog; the wait covers the background logout request that
        // runs before the session is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> !Utils.INSTANCE.getLoginStatus());
        assertEquals("退出成功", toastText());
        // Logging out also stops the VPN service and returns to MainActivity with clear-top and
        // single-top flags.
        assertEquals(V2RayVpnService.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // the Kotlin log in's copy of the session ends too: the referral page keeps the device's code
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Lets the referral page's background loading finish before its copy button is used.
        drainTasks();
        clickText(share, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link's code is compared with the stored device id, which clearUserInform
        // leaves in place.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("code=" + Utils.INSTANCE.getDeviceID()));
    }

    @Test
    public void changePasswordRefusesEmptyAndStoresTheNewOne() throws Exception {
        register("carol01", "secret1");
        ModifyPwdActivity activity = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tie_new_password)).setText("  ");
        activity.findViewById(R.id.modify_pwd_layout).performClick();
        assertEquals("密码不能为空", toastText());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(View.GONE, activity.findViewById(R.id.modify_pwd_progressBar).getVisibility());

        ((EditText) activity.findViewById(R.id.tie_new_password)).setText("newpass1");
        activity.findViewById(R.id.modify_pwd_layout).performClick();
        // The wait ends once the new password is stored locally; logging in again after clearing
        // the session then shows that the backend accepted it too.
        waitFor(() -> "newpass1".equals(Utils.INSTANCE.getPassword()));
        assertEquals("密码修改成功", toastText());
        Utils.INSTANCE.clearUserInform(context);
        // The test reads "code":0 in CommUrlApi's reply as a successful login.
        assertTrue(CommUrlApi.INSTANCE.doLogin(context, "carol01", "", "newpass1").contains("\"code\":0"));
    }

    @Test
    public void deleteAccountWarnsRefusesWrongOrEmptyPasswordAndEndsTheSession() throws Exception {
        register("dave001", "secret1");
        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        // The warning text names the account about to be deleted.
        assertTrue(((TextView) activity.findViewById(R.id.delete_account_tv)).getText().toString().contains("dave001"));
        EditText password = activity.findViewById(R.id.verify_password);
        // With the password field still empty, the click is refused before any confirmation dialog
        // opens.
        activity.findViewById(R.id.delete_account_layout).performClick();
        assertEquals("密码不能为空", toastText());

        password.setText("wrong11");
        activity.findViewById(R.id.delete_account_layout).performClick();
        // btn_left sends the deletion here; a wrong password leaves the session in place, and the
        // progress bar hides again once the reply arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> activity.findViewById(R.id.delete_account_progressBar).getVisibility() == View.GONE);
        assertEquals("密码错误", toastText());
        assertTrue(Utils.INSTANCE.getLoginStatus());

        password.setText("secret1");
        activity.findViewById(R.id.delete_account_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> !Utils.INSTANCE.getLoginStatus());
        assertEquals("账号已注销", toastText());
        // After deletion, the same credentials no longer log in.
        assertFalse(CommUrlApi.INSTANCE.doLogin(context, "dave001", "", "secret1").contains("\"code\":0"));
    }

    /**
     * Filled by onPayment while this test object is registered on EventBus; each pending or paid
     * report adds one event.
     */
    private final List<PaymentSuccessEvent> events = new ArrayList<>();

    @Subscribe
    public void onPayment(PaymentSuccessEvent event) {
        events.add(event);
    }

    /**
     * Kept so the purchase test can pause and resume the launcher after paying.
     */
    private ActivityController<MainActivity> main;

    private VipActivity openVip() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // VipActivity opens only after MainActivity's startup has stored the plan list in MMKV, so
        // its list is already filled.
        waitFor(() -> Requests.INSTANCE.getMmkv().decodeString("vip_list") != null);
        return Robolectric.buildActivity(VipActivity.class).setup().get();
    }

    @Test
    public void vipPurchaseAsksVisitorsToLogInThenOrdersAndReportsPendingAndPaid() throws Exception {
        VipActivity activity = openVip();
        RecyclerView plans = activity.findViewById(R.id.recyclerview_vip);
        // Three plans come from the backend; a visitor who taps buy gets a login prompt, and its
        // confirm button opens LoginActivity.
        assertEquals(3, plans.getAdapter().getItemCount());
        activity.findViewById(R.id.buy_membership_layout).performClick();
        assertEquals("请先登录账号后再购买，以免丢失账户!", dialogText(R.id.content));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        register("erin001", "secret1");
        EventBus.getDefault().register(this);
        // Robolectric does not lay views out by itself, so measuring and laying out the
        // RecyclerView is what creates the view holder at position 1.
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 400);
        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Selecting the second plan puts its price, 80, into the pay button's label.
        assertEquals("立即支付 ¥80", ((TextView) activity.findViewById(R.id.buy_membership_info)).getText().toString());
        activity.findViewById(R.id.buy_membership_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_pay_layout).performClick();
        waitFor(() -> dialogText(R.id.title).equals("支付订单"));
        Intent payPage = shadowOf(activity).getNextStartedActivity();
        // WeChat pay creates an order and opens its pay page under the backend's pay/ path; the
        // order number is the URL's last segment, which starts with PX.
        assertTrue(payPage.getDataString().startsWith(backend.baseUrl() + "pay/PX"));
        String order = payPage.getData().getLastPathSegment();

        // Confirming while the order is still unpaid moves the dialog to its querying state and
        // posts the first event.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> dialogText(R.id.title).equals("正在查询"));
        assertEquals(1, events.size());

        activity.findViewById(R.id.buy_membership_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_pay_layout).performClick();
        waitFor(() -> dialogText(R.id.title).equals("支付订单"));
        String second = shadowOf(activity).getNextStartedActivity().getData().getLastPathSegment();
        // A second purchase gets a new order number, which is marked paid before the query, so
        // this query ends in success and posts the second event.
        assertFalse(second.equals(order));
        control("control/paid", "order_number", second);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> dialogText(R.id.title).equals("购买成功"));
        assertEquals(2, events.size());
        EventBus.getDefault().unregister(this);

        // the launcher refreshes the session: back on it, the new expiry shows and VIP lines open
        waitFor(() -> CommUrlApi.INSTANCE.isVip(context));
        // Pausing and resuming lets the launcher reread the session, so both its label and the
        // user center show the expiry the refresh stored.
        main.pause().resume();
        String expiry = Utils.INSTANCE.getExpireTime();
        assertEquals(expiry, ((TextView) main.get().findViewById(R.id.frag_user_time)).getText().toString());
        main.get().findViewById(R.id.user_center).performClick();
        assertEquals("到期时间：" + expiry, ((TextView) main.get().findViewById(R.id.center_expire_time)).getText().toString());
    }

    @Test
    public void uPayShowsAddressAndQrAndChecksTheOrder() throws Exception {
        register("frank01", "secret1");
        VipActivity vip = openVip();
        vip.findViewById(R.id.buy_membership_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.u_pay_layout).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(vip).getNextStartedActivity()) != null);
        assertEquals(UPayActivity.class.getName(), next[0].getComponent().getClassName());
        // U pay hands the USDT price to UPayActivity as the uPrice extra, together with an
        // orderNumber extra.
        assertEquals("4.5", next[0].getStringExtra("uPrice"));

        // Robolectric only records started activities, so UPayActivity is built by hand from the
        // captured intent.
        UPayActivity pay = Robolectric.buildActivity(UPayActivity.class, next[0]).setup().get();
        assertEquals("4.5 USDT", ((TextView) pay.findViewById(R.id.u_price)).getText().toString());
        assertEquals("TXk3mWq9example4UsdtWalletAddr9x", ((TextView) pay.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(((ImageView) pay.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        pay.findViewById(R.id.btn_check_payment).performClick();
        // Before the order is marked paid, the check reports that no payment has arrived; after
        // the control call, the same button reaches the success dialog.
        waitFor(() -> ShadowToast.getLatestToast() != null && toastText().equals("暂未收到付款，请稍后再查询"));
        control("control/paid", "order_number", next[0].getStringExtra("orderNumber"));
        pay.findViewById(R.id.btn_check_payment).performClick();
        waitFor(() -> dialogText(R.id.title).equals("购买成功"));
    }

    @Test
    public void onlineServiceLoadsTheSupportPage() throws Exception {
        // OnlineActivity takes its page from the online_url key in MMKV and loads it into its
        // WebView.
        Requests.INSTANCE.getMmkv().encode("online_url", backend.baseUrl() + "support");
        OnlineActivity activity = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(backend.baseUrl() + "support", shadowOf(web).getLastLoadedUrl());
    }
}

package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.FaqActivity;
import com.pritatix.network.ui.FreeActivity;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.ui.MediaActivity;
import com.pritatix.network.ui.ShareActivity;
import com.pritatix.network.ui.TicketActivity;
import com.pritatix.network.ui.VipActivity;
import com.pritatix.network.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The Kotlin screens that are started by their intents: billing, orders, coins, FAQ, referral, video. */
public class KotlinScreens2Test extends AppTestBase {

    private void loadConfig() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !CommUrlApi.INSTANCE.getLocalKV(context, "api_vips").isEmpty());
    }

    private static void waitForText(android.app.Activity activity, String text) throws Exception {
        waitFor(() -> texts(activity).contains(text));
    }

    @Test
    public void vipPlansAskVisitorsToLogInAndPlayBillingAnswersUnpaid() throws Exception {
        loadConfig();
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitForText(activity, "年度会员");
        assertEquals(2, views(activity, GridView.class).get(0).getCount());
        clickText(activity, "立即支付¥288开通");
        assertTrue(texts(activity).contains("需要登录后才能购买"));
        clickText(activity, "立即登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CommUrlApi.INSTANCE.doRegister(context, "ivan001", "", "secret1");
        clickText(activity, "立即支付¥288开通");
        waitFor(() -> "查询商品信息失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        clickText(activity, "我的订单");
        assertEquals(TicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ordersListTheUsersTickets() throws Exception {
        loadConfig();
        CommUrlApi.INSTANCE.doRegister(context, "judy001", "", "secret1");
        control("api/ticket?plan=12", "token", Utils.INSTANCE.getToken());
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitFor(() -> !views(activity, ListView.class).isEmpty() && views(activity, ListView.class).get(0).getCount() == 1);
        ListView list = views(activity, ListView.class).get(0);
        String row = ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        assertTrue(row.startsWith("年度会员  ¥288\n订单号：PX"));
        assertTrue(row.endsWith("待支付"));
    }

    @Test
    public void coinsExchangeForVipUntilTheyRunOut() throws Exception {
        loadConfig();
        CommUrlApi.INSTANCE.doRegister(context, "kate001", "", "secret1");
        control("api/v1/auth/referrer", "device_id", "other001", "recommend_id", Utils.INSTANCE.getDeviceID());
        FreeActivity activity = Robolectric.buildActivity(FreeActivity.class).setup().get();
        waitForText(activity, "立即使用10雷币兑换");
        clickText(activity, "立即使用10雷币兑换");
        waitForText(activity, "兑换成功");
        clickText(activity, "立即使用10雷币兑换");
        waitForText(activity, "雷币不足");
        assertTrue(CommUrlApi.INSTANCE.getUserInfo(context).contains("\"user_level\":\"2\""));
    }

    @Test
    public void faqAnswersOpenAndCloseUnderTheirQuestion() throws Exception {
        loadConfig();
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        waitFor(() -> !views(activity, ListView.class).isEmpty() && views(activity, ListView.class).get(0).getCount() == 2);
        ListView list = views(activity, ListView.class).get(0);
        list.performItemClick(null, 0, 0);
        assertEquals(3, list.getCount());
        assertEquals("请切换线路后重试，仍不行请上传日志并联系客服。",
                ((android.widget.TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals(2, list.getCount());
    }

    @Test
    public void referralPageShowsCountsRulesBindsAReferrerAndCopiesTheLink() throws Exception {
        loadConfig();
        control("api/v1/auth/visitor", "device_id", "friend0002");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        waitForText(activity, "已推广0人,共0个金币");
        waitFor(() -> !CommUrlApi.INSTANCE.getLocalKV(context, "rules").isEmpty());
        clickText(activity, "查看推广规则");
        assertTrue(texts(activity).contains("邀请人数"));

        EditText referrer = null;
        for (EditText edit : views(activity, EditText.class)) if (edit.getHint() != null && "输入对方推广码".contentEquals(edit.getHint())) referrer = edit;
        referrer.setText("friend0002");
        clickText(activity, "绑定");
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("friend0002", CommUrlApi.INSTANCE.getLocalKV(context, "recomm_code"));
        assertFalse(texts(activity).contains("绑定"));

        clickText(activity, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.endsWith(backend.baseUrl() + "redirect?code=" + Utils.INSTANCE.getDeviceID()));
        clickText(activity, "保存二维码");
        assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardVideoPlaysTheBundledAdCountsDownAndCloses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AngApplicationKtKt.setLastReloadAd(0);
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
        assertTrue(AngApplicationKtKt.getLastReloadAd() > 0);
        activity.surfaceCreated(views(activity, SurfaceView.class).get(0).getHolder());
        waitFor(() -> texts(activity).contains("广告2秒后结束"));
        waitFor(activity::isFinishing);
        Intent none = shadowOf(activity).getNextStartedActivity();
        assertEquals(null, none);
    }
}

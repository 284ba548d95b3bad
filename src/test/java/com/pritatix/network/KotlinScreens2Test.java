/*
 * Drives the screens opened by intent under Robolectric, against the backend set up by AppTestBase
 * and against small MockWebServer instances with fixed replies. Those servers are swapped in by
 * storing their URLs under the screens' api_* keys. Most tests first run MainActivity so the
 * config fetch stores those keys, then register a user through CommUrlApi, seed backend state
 * through control(), build the screen and poll its shown texts. The helpers differ in how
 * background results land: waitFor and drainTasks idle the main looper, while awaitBackground only
 * waits on the serial AsyncTask executor. That lets a test check the UI before and after the main
 * thread applies a result. Each started server is kept in a list and shut down after the test.
 */
package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.FaqActivity;
import com.pritatix.network.ui.FreeActivity;
import com.pritatix.network.ui.LineActivity;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.ui.MediaActivity;
import com.pritatix.network.ui.ShareActivity;
import com.pritatix.network.ui.TicketActivity;
import com.pritatix.network.ui.VipActivity;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The Kotlin screens that are started by their intents: billing, orders, coins, FAQ, referral, video. */
public class KotlinScreens2Test extends AppTestBase {

    /**
     * Builds MainActivity only for its startup config fetch, then polls until the key written last
     * appears. Any test that later reads or overrides an api_* address runs this first.
     */
    private void loadConfig() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // the config's last step: every api_* URL is stored
        waitFor(() -> Requests.INSTANCE.getMmkv().decodeString("new_event_message") != null);
    }

    /**
     * Matches a whole TextView text, not a substring, because List.contains compares each shown
     * text with equals; the main looper is idled on every poll.
     */
    private static void waitForText(android.app.Activity activity, String text) throws Exception {
        waitFor(() -> texts(activity).contains(text));
    }

    private final List<MockWebServer> servers = new ArrayList<>();

    @After
    public void stopServers() throws Exception {
        for (MockWebServer server : servers) server.shutdown();
    }

    /** A server that gives every request this reply; its base URL. */
    private String replying(String json) throws Exception {
        // Each call starts a separate server, so two keys can get different replies within one
        // test.
        MockWebServer server = new MockWebServer();
        // The dispatcher ignores path, method and body, so one URL can serve any api_* key that is
        // set to it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(json);
            }
        });
        server.start();
        servers.add(server);
        return server.url("/").toString();
    }

    /** Waits for the background tasks queued so far without running the main thread. */
    private static void awaitBackground() throws Exception {
        // Queues a no-op behind every task already on AsyncTask's serial executor; once it has
        // run, all earlier tasks have finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The main looper is never idled here, so whatever the tasks posted to the main thread
        // stays pending; the test fails if the queue takes over eight seconds.
        assertTrue(done.await(8, TimeUnit.SECONDS));
    }

    /** Returns from log in; the list keeps its rows until the main thread takes the reloaded ones. */
    private static void reloadAfterLogIn(Activity activity, ListView list, int shown, int reloaded) throws Exception {
        // Delivers RESULT_OK under request code 10087, the way a return from the log in screen
        // would, which makes the screen reload its list in the background.
        shadowOf(activity).callOnActivityResult(10087, Activity.RESULT_OK, null);
        awaitBackground();
        // The adapter must still hold the old row count here, which shows that the background task
        // did not swap the rows in off the main thread.
        assertEquals(shown, list.getAdapter().getCount());
        // Only running the posted work swaps the rows in. For example, a FAQ list opened to 3 rows
        // falls back to its 2 questions.
        ShadowLooper.idleMainLooper();
        assertEquals(reloaded, list.getAdapter().getCount());
    }

    /** The referral page's field for a friend's code. */
    private static EditText referrerField(ShareActivity activity) {
        EditText referrer = null;
        // The hint is a CharSequence, hence contentEquals; returns the last field with the
        // referral hint, or null if no field has it.
        for (EditText edit : views(activity, EditText.class)) if (edit.getHint() != null && "输入对方推广码".contentEquals(edit.getHint())) referrer = edit;
        return referrer;
    }

    private static ListView list(Activity activity) throws Exception {
        // Waits for a shown ListView that has an adapter and for the loading text to be gone, so
        // the adapter holds loaded rows and not an empty placeholder.
        waitFor(() -> !views(activity, ListView.class).isEmpty() && views(activity, ListView.class).get(0).getAdapter() != null
                && !texts(activity).contains("数据载入中..."));
        // Takes the first ListView in drawing order, which is the screen's list on every screen
        // used here.
        return views(activity, ListView.class).get(0);
    }

    @Test
    public void vipPlansAskVisitorsToLogInAndPlayBillingAnswersUnpaid() throws Exception {
        loadConfig();
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitForText(activity, "年度会员");
        // The backend's plan list fills the grid with two plans.
        assertEquals(2, views(activity, GridView.class).get(0).getCount());
        // Visitors tapping the pay button get the log in prompt in place of billing.
        clickText(activity, "立即支付¥288开通");
        assertTrue(texts(activity).contains("需要登录后才能购买"));
        clickText(activity, "立即登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The test relies on registration leaving the user logged in, so the same pay button now
        // passes the prompt and reaches the billing query.
        CommUrlApi.INSTANCE.doRegister(context, "ivan001", "", "secret1");
        clickText(activity, "立即支付¥288开通");
        // The billing query ends in the failure toast, which the test waits for because it arrives
        // after background work.
        waitFor(() -> "查询商品信息失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        clickText(activity, "我的订单");
        assertEquals(TicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ordersListTheUsersTickets() throws Exception {
        loadConfig();
        CommUrlApi.INSTANCE.doRegister(context, "judy001", "", "secret1");
        // Creates one unpaid order for plan 12 under the registered user's token.
        control("api/ticket?plan=12", "token", Utils.INSTANCE.getToken());
        TicketActivity activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitFor(() -> !views(activity, ListView.class).isEmpty() && views(activity, ListView.class).get(0).getCount() == 1);
        ListView list = views(activity, ListView.class).get(0);
        // The row is built off-screen by getView and is itself a TextView.
        String row = ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        // The row begins with the plan name and price, followed by an order number starting with
        // PX, and ends with the unpaid status.
        assertTrue(row.startsWith("年度会员  ¥288\n订单号：PX"));
        assertTrue(row.endsWith("待支付"));
    }

    @Test
    public void coinsExchangeForVipUntilTheyRunOut() throws Exception {
        loadConfig();
        CommUrlApi.INSTANCE.doRegister(context, "kate001", "", "secret1");
        // Registers another device with this device as its referrer, which gives this user the
        // coins the exchange spends.
        control("api/v1/auth/referrer", "device_id", "other001", "recommend_id", Utils.INSTANCE.getDeviceID());
        FreeActivity activity = Robolectric.buildActivity(FreeActivity.class).setup().get();
        waitForText(activity, "立即使用10雷币兑换");
        GridView grid = views(activity, GridView.class).get(0);
        List<TextView> cells = new ArrayList<>();
        // Collects the TextViews of the first grid cell, built off-screen so it can be checked
        // without scrolling.
        collect(grid.getAdapter().getView(0, null, grid), TextView.class, cells);
        TextView level = null;
        for (TextView cell : cells) if (cell.getText().toString().equals("开通")) level = cell;
        // The level label's shape background must carry the highlight colour #FF720B.
        assertEquals(Color.parseColor("#FF720B"), ((GradientDrawable) level.getBackground()).getColor().getDefaultColor());
        // The first exchange succeeds; the second, with the coins spent, reports too few coins.
        clickText(activity, "立即使用10雷币兑换");
        waitForText(activity, "兑换成功");
        clickText(activity, "立即使用10雷币兑换");
        waitForText(activity, "雷币不足");
        // After the exchange the stored user info reports user_level 2.
        assertTrue(CommUrlApi.INSTANCE.getUserInfo(context).contains("\"user_level\":\"2\""));
    }

    @Test
    public void faqAnswersOpenAndCloseUnderTheirQuestion() throws Exception {
        loadConfig();
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        waitFor(() -> !views(activity, ListView.class).isEmpty() && views(activity, ListView.class).get(0).getCount() == 2);
        ListView list = views(activity, ListView.class).get(0);
        // Tapping the first question inserts its answer as the next row, taking the list from 2 to
        // 3 rows; tapping again removes it.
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
        // Creates a visitor whose device id is the code bound later.
        control("api/v1/auth/visitor", "device_id", "friend0002");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // A referrer with no referrals shows zero people and zero coins.
        waitForText(activity, "已推广0人,共0个金币");
        // The rules reach the local store in the background; the rules view is opened only after
        // they are stored.
        waitFor(() -> !CommUrlApi.INSTANCE.getLocalKV(context, "rules").isEmpty());
        clickText(activity, "查看推广规则");
        assertTrue(texts(activity).contains("邀请人数"));

        referrerField(activity).setText("friend0002");
        clickText(activity, "绑定");
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful bind stores the code locally and hides the bind button.
        assertEquals("friend0002", CommUrlApi.INSTANCE.getLocalKV(context, "recomm_code"));
        assertFalse(texts(activity).contains("绑定"));

        clickText(activity, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link ends with the backend's redirect path carrying this device's id as the
        // code; endsWith allows a prefix before it.
        assertTrue(link.endsWith(backend.baseUrl() + "redirect?code=" + Utils.INSTANCE.getDeviceID()));
        clickText(activity, "保存二维码");
        // Saving the QR code only needs the toast to be checked here.
        assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardVideoPlaysTheBundledAdCountsDownAndCloses() throws Exception {
        // Every media source reports a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The one-element array lets the listener hand out the shadow of the player the screen
        // creates, so its final state can be checked.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        // Zeroed so that a positive value afterwards shows the screen's setup recorded the ad
        // time.
        AngApplicationKt.setLastReloadAd(0);
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class).setup();
        MediaActivity activity = screen.get();
        assertTrue(AngApplicationKt.getLastReloadAd() > 0);
        // The test fires the surface callback itself, with the holder of the screen's SurfaceView,
        // to let playback start.
        activity.surfaceCreated(views(activity, SurfaceView.class).get(0).getHolder());
        // With a 2000 ms ad, the countdown text shows 2 seconds left.
        waitFor(() -> texts(activity).contains("广告2秒后结束"));
        // briefly covered (the surface stays): the video plays on
        screen.pause().resume();
        waitFor(activity::isFinishing);
        Intent none = shadowOf(activity).getNextStartedActivity();
        // The finished ad only closes the screen; no other activity is started.
        assertEquals(null, none);
        screen.pause().stop().destroy();
        // Tearing the screen down leaves the player in END, so the player is released with the
        // screen.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void rewardVideoClosesWhenTheVideoCannotPlay() throws Exception {
        // EMULATE makes calls made in the wrong player state report errors in place of throwing.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // The scheduled error fires 1000 ms into the 60000 ms ad.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> broken);
        MediaActivity undecodable = Robolectric.buildActivity(MediaActivity.class).setup().get();
        undecodable.surfaceCreated(views(undecodable, SurfaceView.class).get(0).getHolder());
        // a minute-long ad fails to decode one second in
        waitFor(() -> {
            // Each poll moves the main looper's clock 500 ms on, so the 1000 ms error time is
            // reached after a few polls.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return undecodable.isFinishing();
        });

        // the source can't be set at all
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // With a null MediaInfo, setting the data source fails, so the screen cannot play at all.
        MediaActivity unreadable = Robolectric.buildActivity(MediaActivity.class).setup().get();
        unreadable.surfaceCreated(views(unreadable, SurfaceView.class).get(0).getHolder());
        // This failure closes the screen at once, with no looper idling.
        assertTrue(unreadable.isFinishing());
    }

    @Test
    public void referralPageTakesRepliesWithoutRulesColoursOrCode() throws Exception {
        loadConfig();
        // A reply with only msg and no rules, colours or code, served for both the rules and bind
        // addresses.
        String bare = replying("{\"msg\":\"已提交\"}");
        CommUrlApi.INSTANCE.setLocalKV(context, "api_rules", bare);
        CommUrlApi.INSTANCE.setLocalKV(context, "api_bind", bare);
        // Stored rules let the rules view show rows even though the rules reply holds none; the
        // colours value is left empty.
        CommUrlApi.INSTANCE.setLocalKV(context, "rules", "[[\"邀请人数\",\"奖励\"]]");
        CommUrlApi.INSTANCE.setLocalKV(context, "colors", "");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        drainTasks();
        clickText(activity, "查看推广规则");
        assertTrue(texts(activity).contains("邀请人数"));

        referrerField(activity).setText("friend0003");
        clickText(activity, "绑定");
        // The reply's msg is toasted, the in-progress text is cleared and the bind button stays
        // shown, unlike after a successful bind.
        waitFor(() -> "已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(activity).contains("提交中.."));
        assertTrue(texts(activity).contains("绑定"));
        // a reply that is no JSON at all
        CommUrlApi.INSTANCE.setLocalKV(context, "api_bind", replying("<html>502</html>"));
        clickText(activity, "绑定");
        drainTasks();
        // Even a reply that is not JSON must clear the in-progress text.
        assertFalse(texts(activity).contains("提交中.."));
    }

    @Test
    public void listsReloadedAfterLogInChangeOnlyOnTheMainThread() throws Exception {
        loadConfig();
        CommUrlApi.INSTANCE.doRegister(context, "lucy001", "", "secret1");
        // Creates one order so the orders list has a row before the reload.
        control("api/ticket?plan=12", "token", Utils.INSTANCE.getToken());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ListView questions = list(faq);
        // Opening an answer makes 3 rows; the reload brings the list back to its 2 questions.
        questions.performItemClick(null, 0, 0);
        assertEquals(3, questions.getAdapter().getCount());
        reloadAfterLogIn(faq, questions, 3, 2);

        LineActivity lines = Robolectric.buildActivity(LineActivity.class).setup().get();
        ListView groups = list(lines);
        // Tapping the group at position 3 expands it to 5 rows; the reload leaves 4, the groups
        // without the expanded child.
        groups.performItemClick(null, 3, 3);
        assertEquals(5, groups.getAdapter().getCount());
        reloadAfterLogIn(lines, groups, 5, 4);

        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        ListView orders = list(tickets);
        assertEquals(1, orders.getAdapter().getCount());
        // A second order is created before the return from log in, so the reload grows the list
        // from 1 to 2.
        control("api/ticket?plan=11", "token", Utils.INSTANCE.getToken());
        reloadAfterLogIn(tickets, orders, 1, 2);

        FreeActivity free = Robolectric.buildActivity(FreeActivity.class).setup().get();
        waitForText(free, "立即使用10雷币兑换");
        GridView items = views(free, GridView.class).get(0);
        // The exchange grid is checked by item identity: it is the same object until the main
        // looper runs and a new one after.
        Object shown = items.getAdapter().getItem(0);
        shadowOf(free).callOnActivityResult(10087, Activity.RESULT_OK, null);
        awaitBackground();
        assertTrue(shown == items.getAdapter().getItem(0));
        ShadowLooper.idleMainLooper();
        assertFalse(shown == items.getAdapter().getItem(0));
    }

    @Test
    public void listScreensStayUsableWhenTheReplyHoldsNoList() throws Exception {
        loadConfig();
        // The data, res and result fields all hold no list, and this reply serves all five list
        // addresses.
        String noList = replying("{\"data\":{\"q\":\"?\"},\"res\":null,\"result\":null}");
        for (String key : new String[]{"api_faq", "api_lines", "api_tickets", "api_free", "api_vips"}) {
            CommUrlApi.INSTANCE.setLocalKV(context, key, noList);
        }
        CommUrlApi.INSTANCE.doRegister(context, "mike001", "", "secret1");
        // Each list screen finishes loading with zero rows.
        assertEquals(0, list(Robolectric.buildActivity(FaqActivity.class).setup().get()).getAdapter().getCount());
        assertEquals(0, list(Robolectric.buildActivity(LineActivity.class).setup().get()).getAdapter().getCount());
        assertEquals(0, list(Robolectric.buildActivity(TicketActivity.class).setup().get()).getAdapter().getCount());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        drainTasks();
        assertFalse(texts(vip).contains("数据载入中..."));
        // With no plans, the pay button shows no price yet can still be clicked.
        clickText(vip, "立即支付开通");
        FreeActivity free = Robolectric.buildActivity(FreeActivity.class).setup().get();
        drainTasks();
        assertFalse(texts(free).contains("数据载入中..."));
        // The exchange button likewise shows no count and stays clickable.
        clickText(free, "立即使用雷币兑换");
        // no exchange list address stored at all
        CommUrlApi.INSTANCE.setLocalKV(context, "api_free", "");
        FreeActivity unset = Robolectric.buildActivity(FreeActivity.class).setup().get();
        drainTasks();
        assertFalse(texts(unset).contains("数据载入中..."));
    }
}

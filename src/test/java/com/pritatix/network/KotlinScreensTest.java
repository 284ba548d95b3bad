/*
 * Tests the log in, line, notice and return-to-app ad screens under Robolectric, against the
 * backend set up by AppTestBase. Steps hand state to each other through stores that the assertions
 * read after UI actions. These are the local key-value store behind CommUrlApi.getLocalKV, the
 * user fields in Utils and the node config kept in Requests' MMKV. Lines are found by building
 * each row off-screen and matching its name view, then clicking that row.
 */
package com.pritatix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.handler.V2RayServiceManager;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.LineActivity;
import com.pritatix.network.ui.LoadingActivity;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.ui.VipActivity;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The Kotlin screens joined to the program: log in, lines, notice and the return-to-app ad. */
public class KotlinScreensTest extends AppTestBase {

    private void loadConfig() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stored notice address is taken as the sign that the config fetch has stored its
        // URLs.
        waitFor(() -> !CommUrlApi.INSTANCE.getLocalKV(context, "api_notice").isEmpty());
    }

    @Test
    public void loginChecksFieldsRegistersLogsInAndOpensForgotPassword() throws Exception {
        loadConfig();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(activity, "abc", "secret1");
        clickText(activity, "登     录");
        // Accounts must be 6 to 30 characters, so the 3-character account is rejected before any
        // request.
        assertTrue(texts(activity).contains("账号格式错误，账号须为6-30个字符"));
        fill(activity, "grace01", "12345");
        clickText(activity, "登     录");
        // The same range holds for passwords, so 5 characters fail.
        assertTrue(texts(activity).contains("密码格式错误，密码须为6-30个字符"));

        // The second field, the password, masks its input.
        assertTrue(views(activity, EditText.class).get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        fill(activity, "grace01", "secret1");
        clickText(activity, "注册并登录");
        waitFor(() -> texts(activity).contains("注册成功"));
        clickText(activity, "确定");
        assertTrue(activity.isFinishing());
        assertTrue(Utils.INSTANCE.getLoginStatus());
        assertEquals("grace01", Utils.INSTANCE.getUsername());
        // Logs out so the next screen starts as a visitor.
        Utils.INSTANCE.clearUserInform(context);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(again, "grace01", "wrongpw");
        clickText(again, "登     录");
        waitFor(() -> texts(again).contains("账号或密码错误"));
        // A wrong password shows the error and leaves the login status false.
        assertFalse(Utils.INSTANCE.getLoginStatus());
        fill(again, "grace01", "secret1");
        clickText(again, "登     录");
        waitFor(() -> texts(again).contains("登录成功"));
        clickText(again, "确定");
        assertTrue(again.isFinishing());
        assertEquals("grace01", Utils.INSTANCE.getUsername());

        clickText(again, "忘记密码?");
        // Forgot password opens a view intent on the backend's forgot path.
        assertEquals(backend.baseUrl() + "forgot", shadowOf(again).getNextStartedActivity().getDataString());
    }

    private ListView lines(LineActivity activity) throws Exception {
        // Lines load in the background, so this waits until the first list has rows.
        waitFor(() -> !views(activity, ListView.class).isEmpty() && views(activity, ListView.class).get(0).getCount() > 0);
        return views(activity, ListView.class).get(0);
    }

    private static void tap(ListView list, String label) {
        // Builds each row off-screen and compares its line_name text exactly; the first match is
        // clicked with that built row as the item view.
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.line_name)).getText().toString();
            if (text.equals(label)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no line " + label);
    }

    @Test
    public void choosingALineStoresItAppliesItsNodeAndVipLinesAskForVip() throws Exception {
        // Registered first so line taps pass the visitor prompt; no config load is run here.
        CommUrlApi.INSTANCE.doRegister(context, "henry01", "", "secret1");
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        ListView list = lines(activity);
        // Four rows to start; tapping a group toggles one child row, from 4 to 5 and back to 4.
        assertEquals(4, list.getCount());
        tap(list, "日本");
        assertEquals(5, list.getCount());
        tap(list, "日本");
        assertEquals(4, list.getCount());

        // A VIP line prompts this non-VIP user and offers VipActivity.
        tap(list, "香港 VIP");
        assertTrue(texts(activity).contains("该线路仅限VIP会员使用"));
        clickText(activity, "开通VIP");
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(list, "香港 01");
        waitFor(activity::isFinishing);
        // An ordinary line closes the screen and stores area id 101, the area name and a node
        // config holding id 101.
        assertEquals("101", CommUrlApi.INSTANCE.getLocalKV(context, "area_id"));
        assertEquals("香港", CommUrlApi.INSTANCE.getLocalKV(context, "area_name"));
        assertTrue(Requests.INSTANCE.getMmkv().decodeString(V2RayServiceManager.NODE_CONFIG_KEY).contains("\"id\":101"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity shows the stored area name in its region label.
        assertEquals("香港", ((TextView) main.findViewById(R.id.tv_region)).getText().toString());
    }

    @Test
    public void visitorsPickingALineAreAskedToLogIn() throws Exception {
        loadConfig();
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        tap(lines(activity), "香港 01");
        clickText(activity, "立即登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeIsStoredAndFetchedAtMostOncePerFiveMinutes() throws Exception {
        // Points the notice address at the backend directly, so no config load is needed.
        CommUrlApi.INSTANCE.setLocalKV(context, "api_notice", backend.baseUrl() + "api/notice");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Starting a screen fetches the notice in the background; the stored id 3 marks its
        // arrival.
        waitFor(() -> CommUrlApi.INSTANCE.getLocalKV(context, "notice_id").equals("3"));
        assertEquals("服务器维护已完成，欢迎使用。", CommUrlApi.INSTANCE.getLocalKV(context, "notice_message"));

        // A planted id that survives a second start shows that no second fetch ran within five
        // minutes; startBackend's throttle reset let the first one run.
        CommUrlApi.INSTANCE.setLocalKV(context, "notice_id", "old");
        Robolectric.buildActivity(LoginActivity.class).setup();
        drainTasks();
        assertEquals("old", CommUrlApi.INSTANCE.getLocalKV(context, "notice_id"));
    }

    @Test
    public void returningToTheAppShowsTheCachedImageAd() throws Exception {
        AngApplicationKt.setLastReloadAd(0);
        // Enables the reload ad and stores one ad entry with id 1.
        CommUrlApi.INSTANCE.setLocalKV(context, "reload_ad", "1");
        CommUrlApi.INSTANCE.setLocalKV(context, "ads_loops", "[{\"id\":1}]");
        // The cached image for id 1 is an 8x8 PNG written under the cache directory.
        File ad = new File(context.getCacheDir(), "pritatix/ads_1");
        ad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ad)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // Stopping and restarting the screen counts as a return to the app and starts
        // LoadingActivity.
        screen.pause().stop();
        screen.restart();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LoadingActivity> shown = Robolectric.buildActivity(LoadingActivity.class, next).setup();
        LoadingActivity loading = shown.get();
        // Showing the ad records the time, and the cached image is loaded into the view.
        assertTrue(AngApplicationKt.getLastReloadAd() > 0);
        assertTrue(((ImageView) loading.findViewById(R.id.loadingImg)).getDrawable() != null);
        // Tapping the image closes the ad screen.
        loading.findViewById(R.id.loadingImg).performClick();
        assertTrue(loading.isFinishing());
        shown.pause().stop().destroy();

        // the app leaves and returns again within the reload interval: no ad
        screen.pause().stop();
        screen.restart();
        // The time just recorded is within the reload interval, so the second return starts
        // nothing.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
    }
}

package com.pritatix.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pritatix.backend.BackendServer;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.util.Requests;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Starts the backend stand-in on a free loopback port and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        context = RuntimeEnvironment.getApplication();
        Requests.INSTANCE.getMmkv().encode(Requests.DOMAIN_KEY, backend.baseUrl());
        Requests.INSTANCE.getMmkv().encode("SECOND_B", backend.wsHost());
        // each test is a fresh app start: CommUrlApi's throttles begin anew
        for (String throttle : new String[]{"lastInfo", "lastUpdate"}) {
            Field field = CommUrlApi.class.getDeclaredField(throttle);
            field.setAccessible(true);
            field.setLong(null, 0);
        }
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopBackend() throws Exception {
        // background tasks of this app instance end before it is torn down (one serial executor
        // serves every test)
        drainTasks();
        backend.stop();
    }

    /** Runs the main looper until the condition holds (background work finishing meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    protected static void drainTasks() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        waitFor(() -> drained.getCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** A text of the latest dialog, "" while it lacks that view (a progress dialog). */
    protected static String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The text of the latest CustomLongToast. */
    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message_text_view)).getText().toString();
    }

    /** Texts of the shown TextViews of a screen that builds its views in code. */
    protected static List<String> texts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    /** Clicks the last shown view with this text (the topmost, as overlays are added last). */
    protected static void clickText(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        TextView hit = null;
        for (TextView view : views) if (view.getText().toString().equals(text)) hit = view;
        if (hit == null) throw new AssertionError("no view shows " + text + " in " + texts(activity));
        hit.performClick();
    }

    /** The shown views of a type, in drawing order. */
    protected static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    protected static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    /** Types an account and a password into the log in screen's two fields. */
    protected static void fill(LoginActivity activity, String account, String password) {
        List<EditText> edits = views(activity, EditText.class);
        edits.get(0).setText(account);
        edits.get(1).setText(password);
    }

    /** Calls one of the backend's control paths. */
    protected String control(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}

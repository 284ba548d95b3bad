/*
 * Opens the app's main screens one after another, starting from the launcher intent, and prints
 * each screen's visible texts. Where native graphics are available it also writes a PNG of each
 * screen. show lets the main looper settle, prints, then lays out the window's decor view at a
 * fixed 1080 by 1920 and draws it onto a bitmap. The order matters: the home screen waits for line
 * data, and the lines, FAQ and referral screens come after a register so they open with a session.
 */
package com.pritatix.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pritatix.network.activity.MainActivity;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.FaqActivity;
import com.pritatix.network.ui.LineActivity;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the app under Robolectric against the backend stand-in, opened from
 * its launcher. It prints each screen's texts, and on x86_64 (native graphics) writes a
 * screenshot of each to target/screens/.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppScreens extends AppTestBase {
    /**
     * Pixel output depends on the host CPU architecture; on other hosts only the texts are
     * printed.
     */
    private static final boolean PIXELS = System.getProperty("os.arch").matches("amd64|x86_64");

    private void show(String name, Activity activity) throws Exception {
        // The real sleep gives background requests time to post their results before the looper is
        // idled.
        Thread.sleep(500);
        // lets page scrolls and other animations finish
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== " + name + ": " + String.join(" | ", texts(activity)));
        if (!PIXELS) return;
        View root = activity.getWindow().getDecorView();
        // Exact specs force the window to 1080 by 1920 px, which matches the configured 360 by 640
        // dp at xxhdpi's factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use so the output stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void openTheScreens() throws Exception {
        System.out.println("backend stand-in at " + backend.baseUrl());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The home screen is shown only once line data from the backend is stored, so the dump
        // includes it.
        waitFor(() -> !CommUrlApi.INSTANCE.getLocalKV(context, "api_lines").isEmpty());
        show("1-home", main);
        // These clicks switch the main activity's content, so the same activity is captured for
        // the home, share and mine screens.
        main.findViewById(R.id.user_recommend).performClick();
        show("0-share", main);
        main.findViewById(R.id.user_center).performClick();
        show("2-mine", main);
        show("vip", Robolectric.buildActivity(VipActivity.class).setup().get());
        show("login", Robolectric.buildActivity(LoginActivity.class).setup().get());
        CommUrlApi.INSTANCE.doRegister(context, "demo001", "", "secret1");
        show("lines", Robolectric.buildActivity(LineActivity.class).setup().get());
        show("faq", Robolectric.buildActivity(FaqActivity.class).setup().get());
        show("referral", Robolectric.buildActivity(ShareActivity.class).setup().get());
    }
}

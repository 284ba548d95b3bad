/*
 * Shows a toast with a custom layout and cancels it after 3.5 seconds with a handler timer,
 * replacing any toast still showing. Only one toast and one pending hide are kept, so each show
 * call restarts the timer.
 */
package com.pritatix.network.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.network.R;

public class CustomLongToast {

    private Toast toast;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * class must be created on a looper thread such as the main thread.
     */
    private Handler handler = new Handler();

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
                toast = null; // 可选，确保Toast被清除
            }
        }
    };

    public void show(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_view, null);
        TextView messageTextView = layout.findViewById(R.id.message_text_view);
        messageTextView.setText(message);

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);

        // 移除之前的回调
        handler.removeCallbacks(hideRunnable);

        // 设置自定义时长
        handler.postDelayed(hideRunnable, 3500);

        toast.show();
    }

    private void hideToast() {
        handler.removeCallbacks(hideRunnable);

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}

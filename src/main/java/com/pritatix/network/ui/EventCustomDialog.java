/*
 * Two-button event dialog with a "no more today" checkbox whose choice is kept in
 * SharedPreferences. Setters store their values and update the views only after onCreate has bound
 * them, and onCreate replays the stored values. Clicking either button runs its listener, records
 * today's date if the box is checked, and dismisses the dialog. showDialog compares the stored
 * date with today's date and skips showing when they match, so the suppression ends when the local
 * date changes.
 */
package com.pritatix.network.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritatix.network.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventCustomDialog extends Dialog {
    private String title;
    private String content;
    private String leftButtonText;
    private String rightButtonText;
    private TextView titleTextView;
    private TextView contentTextView;
    private Button leftButton;
    private Button rightButton;
    private CheckBox noMoreTodayCheckBox;
    private View.OnClickListener leftButtonClickListener;
    private View.OnClickListener rightButtonClickListener;

    private View view;

    /**
     * Private preferences file "event_dialog_prefs", holding the last date on which the user asked
     * to hide the dialog.
     */
    private SharedPreferences preferences;

    public EventCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 初始化SharedPreferences
        preferences = context.getSharedPreferences("event_dialog_prefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_dialog_view);
        titleTextView = findViewById(R.id.title);
        contentTextView = findViewById(R.id.content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        noMoreTodayCheckBox = findViewById(R.id.cb_no_more_today);
        view = findViewById(R.id.event_dialog_view);
        // Both buttons use the same order: listener first, then saving the checkbox, then
        // dismissing.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftButtonClickListener != null) {
                    leftButtonClickListener.onClick(view);
                }
                saveCheckBoxState();
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightButtonClickListener != null) {
                    rightButtonClickListener.onClick(view);
                }
                saveCheckBoxState();
                dismiss();
            }
        });
        // Applies values set before showing, since the setters skip the views while they are still
        // null.
        setTitle(title);
        setContent(content);
        setLeftButtonText(leftButtonText);
        setRightButtonText(rightButtonText);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
    public void setContent(String content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }
    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
        if (leftButton != null) {
            // A null label hides the button and the event_dialog_view view; non-null text makes
            // only the button itself visible.
            if (leftButtonText == null) {
                leftButton.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(leftButtonText);
            }
        }
    }
    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
        if (rightButton != null) {
            if (rightButtonText == null) {
                rightButton.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(rightButtonText);
            }
        }
    }
    public void setLeftButtonClickListener(View.OnClickListener listener) {
        this.leftButtonClickListener = listener;
    }
    public void setRightButtonClickListener(View.OnClickListener listener) {
        this.rightButtonClickListener = listener;
    }
    /**
     * Call this rather than show() so the checkbox is honoured; show() skips the date check.
     */
    public void showDialog() {
        if(!isNoMoreToday()) {
            show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (screenWidth * 0.85f);
            window.setAttributes(layoutParams);
        }
    }

    private void saveCheckBoxState() {
        // An unchecked box stores nothing, so a choice already saved for today stays in place.
        if (noMoreTodayCheckBox != null && noMoreTodayCheckBox.isChecked()) {
            // 获取当前日期字符串
            String todayDate = getTodayString();

            // 存储用户选择
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("no_more_date", todayDate);
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so an immediate showDialog already sees the date.
            editor.apply();
        }
    }

    /**
     * 检查用户是否选择了“今日不再显示”
     *
     * @return 用户是否选择了“今日不再显示”
     */
    private boolean isNoMoreToday() {
        // Both strings use the same pattern, so a match means the saved day is today in local
        // time.
        String noMoreDate = preferences.getString("no_more_date", "");
        String todayDate = getTodayString();
        return todayDate.equals(noMoreDate);
    }

    /**
     * 获取当前日期的字符串表示
     *
     * @return 当前日期的字符串表示
     */
    private String getTodayString() {
        // Dates are compared by day in the device time zone, so a date saved late one day stops
        // matching after local midnight; saving and checking both use this same format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentDate = new Date();
        return sdf.format(currentDate);
    }
}

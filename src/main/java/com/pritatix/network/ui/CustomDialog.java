/*
 * Two-button dialog whose title, text and button labels can be set before or after it is shown.
 * Each setter stores its value and updates the view only once onCreate has found the views.
 * onCreate then replays the stored values, so calls made before showing still take effect. A null
 * label hides that button, and either button runs its optional listener before the dialog
 * dismisses. onStart sets the window width to 85 percent of the screen width.
 */
package com.pritatix.network.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.network.R;

public class CustomDialog extends Dialog {
    private String title;
    private String content;
    private String leftButtonText;
    private String rightButtonText;
    private TextView titleTextView;
    private TextView contentTextView;
    private Button leftButton;
    private Button rightButton;
    private View.OnClickListener leftButtonClickListener;
    private View.OnClickListener rightButtonClickListener;

    /**
     * The view with id dialog_view, which is hidden along with any button given a null label.
     */
    private View view;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view);
        titleTextView = findViewById(R.id.title);
        contentTextView = findViewById(R.id.content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        view = findViewById(R.id.dialog_view);
        // The caller's listener runs first, and the dialog dismisses even when no listener is set.
        leftButton.setOnClickListener(view -> {
            if (leftButtonClickListener != null) {
                leftButtonClickListener.onClick(view);
            }
            dismiss();
        });

        rightButton.setOnClickListener(view -> {
            if (rightButtonClickListener != null) {
                rightButtonClickListener.onClick(view);
            }
            dismiss();
        });

        // Applies values set before the views existed, because the setters skip the view update
        // while the view fields are still null.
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
            // Null means hide; non-null text makes only the button itself visible again.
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

    /**
     * Only stored here and read when the button is clicked, so it can be set at any time before
     * the click.
     */
    public void setLeftButtonClickListener(View.OnClickListener listener) {
        this.leftButtonClickListener = listener;
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        this.rightButtonClickListener = listener;
    }

    public void showDialog() {
        show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // For example, a 1080-pixel-wide screen gives a 918-pixel window; the cast drops any
            // fraction.
            layoutParams.width = (int) (screenWidth * 0.85f);
            window.setAttributes(layoutParams);
        }
    }
}

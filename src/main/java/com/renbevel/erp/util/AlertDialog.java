package com.renbevel.erp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm box: title, message and one or two buttons, built in code. Each button runs its
 * listener and then closes the box, so callers never dismiss it. Only the buttons that were set
 * are shown.
 */
public class AlertDialog {
    protected Context context;
    protected Dialog dialog;
    /**
     * Holds extra fields of the form dialogs, between the message and the buttons.
     */
    protected LinearLayout lLayout_content;
    private int theme;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * theme 0 gives the default dialog theme; tag is not used.
     */
    public AlertDialog(Context context, int theme, String tag) {
        this.context = context;
        this.theme = theme;
    }

    public AlertDialog builder() {
        LinearLayout lLayout_bg = new LinearLayout(context);
        lLayout_bg.setOrientation(LinearLayout.VERTICAL);
        lLayout_bg.setMinimumWidth(dp(280));
        lLayout_bg.setBackgroundColor(Color.WHITE);

        txt_title = new TextView(context);
        txt_title.setTextSize(18);
        txt_title.setTextColor(Color.BLACK);
        txt_title.setTypeface(Typeface.DEFAULT_BOLD);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setPadding(dp(15), dp(15), dp(15), 0);
        txt_title.setVisibility(View.GONE);
        lLayout_bg.addView(txt_title, matchWrap());

        txt_msg = new TextView(context);
        txt_msg.setTextSize(16);
        txt_msg.setTextColor(Color.DKGRAY);
        txt_msg.setGravity(Gravity.CENTER);
        txt_msg.setPadding(dp(15), dp(10), dp(15), 0);
        txt_msg.setVisibility(View.GONE);
        lLayout_bg.addView(txt_msg, matchWrap());

        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        lLayout_content.setPadding(dp(15), 0, dp(15), 0);
        lLayout_bg.addView(lLayout_content, matchWrap());

        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = dp(15);
        lLayout_bg.addView(line, lineParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btn_neg = newButton(Color.GRAY);
        btn_pos = newButton(Color.rgb(3, 123, 255));
        buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, dp(45), 1));
        buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, dp(45), 1));
        lLayout_bg.addView(buttons, matchWrap());

        dialog = new Dialog(context, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(lLayout_bg);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(msg == null || msg.equals("") ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        showPosBtn = true;
        bind(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        showNegBtn = true;
        bind(btn_neg, text, listener);
        return this;
    }

    /** A button runs its listener, then closes the box. */
    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private Button newButton(int textColor) {
        Button button = new Button(context);
        button.setTextSize(16);
        button.setTextColor(textColor);
        // Grey while pressed, white otherwise.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(224, 224, 224)));
        background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        button.setBackground(background);
        button.setAllCaps(false);
        return button;
    }

    protected LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

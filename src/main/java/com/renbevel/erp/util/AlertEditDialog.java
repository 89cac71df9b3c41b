package com.renbevel.erp.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Approval box of SalaryAuditingActivity with a remark field. The caller reads the remark from
 * the static edit_msg when either button is pressed.
 */
public class AlertEditDialog extends AlertDialog {
    public static EditText edit_msg;

    public AlertEditDialog(Context context, int theme, String tag) {
        super(context, theme, tag);
    }

    @Override
    public AlertEditDialog builder() {
        super.builder();
        edit_msg = new EditText(context);
        edit_msg.setHint("请输入备注");
        edit_msg.setMinLines(2);
        lLayout_content.addView(edit_msg, matchWrap());
        return this;
    }

    @Override
    public AlertEditDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertEditDialog setMsg(String msg) {
        super.setMsg(msg);
        return this;
    }

    @Override
    public AlertEditDialog setPositiveButton(String text, View.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertEditDialog setNegativeButton(String text, View.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }
}

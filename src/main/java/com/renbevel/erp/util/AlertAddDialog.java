package com.renbevel.erp.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

/**
 * "添加地址" form of MacManagerActivity: shows the chosen department, a name field filled with
 * the Wi-Fi name the server knows for this MAC, and the MAC of the connected access point. The
 * caller reads both fields from the static EditTexts in its positive listener.
 */
public class AlertAddDialog extends AlertDialog {
    public static EditText edit_msg;
    public static EditText edit_mac;
    private String label;
    private String macName;

    public AlertAddDialog(Context context, int theme, String label, String macName) {
        super(context, theme, "");
        this.label = label;
        this.macName = macName;
    }

    @Override
    public AlertAddDialog builder() {
        super.builder();
        TextView dep = new TextView(context);
        dep.setTextSize(15);
        dep.setTextColor(Color.DKGRAY);
        dep.setPadding(0, dp(10), 0, 0);
        dep.setText("部门：" + (label == null ? "" : label));
        lLayout_content.addView(dep, matchWrap());

        edit_msg = new EditText(context);
        edit_msg.setHint("名称");
        edit_msg.setSingleLine(true);
        edit_msg.setText(macName == null ? "" : macName);
        lLayout_content.addView(edit_msg, matchWrap());

        edit_mac = new EditText(context);
        edit_mac.setHint("MAC地址");
        edit_mac.setSingleLine(true);
        String mac = null;
        try {
            mac = DeviceInfo.getConnectedWifiMacAddress(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit_mac.setText(mac == null ? "" : mac);
        lLayout_content.addView(edit_mac, matchWrap());
        return this;
    }
}

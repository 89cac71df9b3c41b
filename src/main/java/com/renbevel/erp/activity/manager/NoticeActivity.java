/*
 * Builds and sends a notice, with a title, summary, body, notice type, branch-type flag and
 * recipients, to /api/msg/sendNotice. onCreate wires the form and calls getInfo, which loads the
 * notice types that the type dialog later offers. Recipients come from the
 * SelectPeopleOragnMultiple screen opened with request code 1, and onActivityResult splits them
 * into user ids and branch ids. The save handler checks the fields and the selection, posts them,
 * and on code "200" clears the picker's shared selection and closes the screen.
 */
package com.renbevel.erp.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renbevel.erp.R;
import com.renbevel.erp.bean.SelectDepBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

    ImageView back;
    String uid = "";
    String imgUrl = "";
    String handover = "0";
    Button save_btn;
    /**
     * Server value of the chosen notice type, sent as "type"; it stays empty until getInfo loads
     * the list or the user picks an item.
     */
    String typeValue = "";
    long count = 0;
    JSONArray arr;
    String branchType = "1";
    RadioGroup sex_rg;
    RadioButton sex_yes, sex_no;
    private EditText name;
    TextView day;
    private EditText reason;
    private EditText zhaiyao;
    private EditText fanwei;
    private EditText quittype;
    /**
     * Display texts and server values of the notice types, filled by getInfo; the two lists are
     * parallel by index and stay null until a successful load.
     */
    ArrayList quitList;
    ArrayList quitList2;
    /**
     * Recipients returned by the picker; the save handler refuses to send while this is null or
     * empty.
     */
    ArrayList<SelectDepBean> json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        name = findViewById(R.id.name);
        reason = findViewById(R.id.reason);
        day = findViewById(R.id.day);
        quittype = findViewById(R.id.quittype);
        quittype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until getInfo has succeeded the lists are null, so a tap on the type field shows
                // nothing.
                if (quitList == null || quitList2 == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivity.this);
                // toArray with a String[] argument returns an array of that type, so the cast
                // holds, and getInfo only ever adds strings.
                final String[] titles = (String[]) quitList.toArray(new String[quitList.size()]);
                final String[] titles2 = (String[]) quitList2.toArray(new String[quitList2.size()]);
                builder.setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quittype.setText(titles[which]);
                        // which indexes both arrays, so the label and its value stay paired;
                        // choosing the second item shows the second itemText and sets typeValue to
                        // the second itemValue.
                        typeValue = titles2[which];
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        sex_rg = findViewById(R.id.sex_rg);
        sex_yes = findViewById(R.id.sex_yes);
        sex_no = findViewById(R.id.sex_no);
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // branchType is sent as "branchType": "1" when sex_yes is checked, "0" for any other
                // choice.
                if (checkedId == sex_yes.getId()) {
                    branchType = "1";
                } else {
                    branchType = "0";
                }
            }
        });
        zhaiyao = findViewById(R.id.zhaiyao);
        fanwei = findViewById(R.id.fanwei);
        fanwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static field on MainActivity that is set just before the picker opens, so the
                // picker starts with this value.
                MainActivity.peopleOrPost = "0";
                // Request code 1 is the code onActivityResult matches to read the selection.
                startActivityForResult(new Intent(NoticeActivity.this, SelectPeopleOragnMultiple.class), 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing field is reported; only the exact
                // empty string is rejected, so text made of spaces passes.
                if (name.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_SHORT).show();
                } else if (zhaiyao.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入摘要信息", Toast.LENGTH_SHORT).show();
                } else if (reason.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (json == null || json.size() == 0) {
                    Toast.makeText(getApplicationContext(), "请选择部门或人", Toast.LENGTH_SHORT).show();
                } else {
                    //开启提示框
                    showProgressDialog(NoticeActivity.this);

                    // Field texts are read at tap time; type and typeName come from the last
                    // choice in the type dialog or from the first item that getInfo preselected.
                    ArrayMap<String, Object> paramMap = new ArrayMap<>();
                    paramMap.put("msgTitle", name.getText().toString());
                    paramMap.put("content", zhaiyao.getText().toString());
                    paramMap.put("type", typeValue);
                    paramMap.put("typeName", quittype.getText().toString());
                    paramMap.put("branchType", branchType);
                    paramMap.put("noticeData", reason.getText().toString());
                    // Ids are joined with commas, so user ids 5 and 7 become "5,7"; a kind with no
                    // ids is sent as "", so a selection holding only people sends branchIds as "".
                    if (userIds != null && userIds.size() > 0) {
                        paramMap.put("userIds", StringUtils.join(userIds.toArray(), ","));
                    } else {
                        paramMap.put("userIds", "");
                    }
                    if (branchIds != null && branchIds.size() > 0) {
                        paramMap.put("branchIds", StringUtils.join(branchIds.toArray(), ","));
                    } else {
                        paramMap.put("branchIds", "");
                    }

                    // The progress dialog shown above is hidden first in both callbacks.
                    Okhttp3.postJSON(NoticeActivity.this, "/api/msg/sendNotice", paramMap, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) {
                            hideProgressDialog();
                            String data = info.getRetDetail();
                            try {
                                JSONObject jb = new JSONObject(data);
                                final String code = jb.getString("code");
                                // Only code "200" closes the screen; any other code shows the
                                // server's msg and keeps the form filled so it can be sent again.
                                if (code.equals("200")) {
                                    try {
                                        // The picker's shared selection is cleared so the next
                                        // notice starts empty; the try keeps an exception here
                                        // from blocking the toast and finish.
                                        SelectPeopleOragnMultiple.arrData.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                                    finish();
                                    overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                } else {
                                    Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON or has no "code" leaves the screen open
                                // with no message, and the dialog is already hidden.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        });
        getInfo();
    }

    /**
     * Called once from onCreate; the type dialog depends on the lists this fills.
     */
    public void getInfo() {
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("groupChars", "noticeType");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", paramMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String data = info.getRetDetail();
                try {
                    JSONObject jb = new JSONObject(data);
                    String code = jb.getString("code");
                    if (code.equals("200")) {
                        // The "data" value is read as text and parsed again, and its "noticeType"
                        // member holds an array of items with itemText and itemValue.
                        JSONObject obj = new JSONObject(jb.getString("data"));
                        JSONArray arr = new JSONArray(obj.getString("noticeType"));

                        // New lists replace any old ones, so a repeated call does not duplicate
                        // entries.
                        quitList = new ArrayList<>();
                        quitList2 = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject c = arr.getJSONObject(i);
                            quitList.add(c.getString("itemText"));
                            quitList2.add(c.getString("itemValue"));
                            // the first type is preselected
                            if (i == 0) {
                                quittype.setText(c.getString("itemText"));
                                typeValue = c.getString("itemValue");
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // After a network failure the type lists stay null, so taps on the type field do
                // nothing.
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ids taken from the picker's selection by onActivityResult and joined into the request on
     * save.
     */
    ArrayList userIds;
    ArrayList branchIds;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as an Intent comes back for request 1.
        if (data != null && requestCode == 1) {
            try {
                // Each return replaces the previous selection instead of adding to it, and the id
                // lists are rebuilt from scratch below.
                json = data.getParcelableArrayListExtra("json");
                StringBuilder sb = new StringBuilder();
                arr = new JSONArray();
                userIds = new ArrayList();
                branchIds = new ArrayList();
                // type "1" is a person, type "0" is a department
                for (int a = 0; a < json.size(); a++) {
                    if (json.get(a).type.equals("1")) {
                        userIds.add(json.get(a).barchIds);
                    } else if (json.get(a).type.equals("0")) {
                        JSONObject object = new JSONObject();
                        object.put("branchType", "1");
                        object.put("barchIds", json.get(a).barchIds);
                        branchIds.add(json.get(a).barchIds);
                        arr.put(object);
                    }
                    // Every entry's name is added whatever its type, each followed by a space, so
                    // entries A and B show as "A B ".
                    sb.append(json.get(a).name + " ");
                }
                fanwei.setText(sb.toString());

            } catch (Exception e) {
                // If the extra is missing, json stays null and json.size() throws into this catch,
                // so the save handler keeps refusing to send.
                e.printStackTrace();
            }
        }
    }


}

/*
 * Shows one notice, matched by the "id" extra, by paging through /api/msg/findNoticeByDynamic ten
 * items at a time. Each response is scanned for the id. A match fills the title, the date with its
 * type, and the body. An empty page ends with a toast, and any other miss increments page and
 * calls loadData again. The progress dialog shown in onCreate stays up across pages and is hidden
 * on each way out: match, empty page, error code, JSON error or network failure.
 */
package com.renbevel.erp.activity.manager;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告详情。
 * Both callers pass a notice id. The notice is found in the user's notice list
 * (/api/msg/findNoticeByDynamic), read page by page until the id turns up.
 */
public class WebActivity extends BaseActivity {
    ImageView back;
    TextView mes_title, mes_time, mes_content;
    String id = "";
    /**
     * Next page to request; it starts at 1 and only grows while the id has not been found.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        mes_title = findViewById(R.id.mes_title);
        mes_time = findViewById(R.id.mes_time);
        mes_content = findViewById(R.id.mes_content);
        id = getIntent().getStringExtra("id");
        showProgressDialog(WebActivity.this);
        loadData();
    }

    public void loadData() {
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        // Page and size are sent as strings in the JSON body.
        paramMap.put("page", String.valueOf(page));
        paramMap.put("size", "10");
        Okhttp3.postJSON(this, "/api/msg/findNoticeByDynamic", paramMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    JSONObject jb = new JSONObject(info.getRetDetail());
                    if (!jb.getString("code").equals("200")) {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Notices are read from a top-level "list" field; if it is absent, getString
                    // throws and the catch below hides the dialog.
                    JSONArray list = new JSONArray(jb.getString("list"));
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // Ids are compared as strings, so the extra must equal the server's id
                        // text exactly.
                        if (obj.getString("id").equals(id)) {
                            hideProgressDialog();
                            mes_title.setText(obj.optString("noticeTitle"));
                            mes_time.setText(obj.optString("sendDate") + " " + obj.optString("typeName"));
                            // 正文，没有时显示摘要
                            String content = obj.optString("noticeData");
                            // optString returns "" for a missing noticeData too, so either case
                            // falls back to content.
                            mes_content.setText(content.equals("") ? obj.optString("content") : content);
                            return;
                        }
                    }
                    // Example: if the id is on page 3, pages 1 and 2 miss and page rises to 3,
                    // where the match ends the search. An empty page means every page has been
                    // read without a match.
                    if (list.length() == 0) {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "通知不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        page++;
                        // Each further page is a new request, and the dialog stays shown until one
                        // of the endings above.
                        loadData();
                    }
                } catch (JSONException e) {
                    hideProgressDialog();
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

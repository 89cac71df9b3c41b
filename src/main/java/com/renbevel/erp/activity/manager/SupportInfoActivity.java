/*
 * Shows the details of one support order and lets the user submit a status change on it. onCreate
 * binds the views, reads "type" and "orderIds" from the "Message" bundle of the launching intent,
 * and calls getInfo. getInfo fetches the order from /api/ade/findOrderDetails and fills one of
 * three panels, chosen by type "1", "2" or "3". The confirm button opens a dialog whose positive
 * choice calls sendPost with status "9", and a reply with code "200" closes the screen. Both
 * requests use the progress dialog from BaseActivity and the orderIds field set in onCreate.
 */
package com.renbevel.erp.activity.manager;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views prefixed q_, k_ and h_ belong to the panels for types "1", "2" and "3". Each panel has one
 * history container and one current container, which getInfo fills with rows.
 */
public class SupportInfoActivity extends BaseActivity{
	ImageView back;
	/**
	 * getInfo only ever sets the matching panel VISIBLE and never hides any, so the other two keep
	 * whatever visibility the layout gives them.
	 */
	LinearLayout queyuanLL, kaihuangLL, huodongLL;
	Button login_btn;
	
	/**
	 * Both start as empty strings and stay that way when no bundle arrives. type picks the panel
	 * in getInfo, and orderIds is reused by the confirm action.
	 */
	String type = "", orderIds = "";
	
	TextView q_branch_name, q_start_date, q_end_date, q_post_name, q_cost_out_branch_name, q_remark;	
	/**
	 * For type "1", lishiLL takes rows from the closeSupport array and dangqianLL takes rows from
	 * IsSupport. The pairs suffixed 2 and 3 do the same for types "2" and "3".
	 */
	LinearLayout lishiLL, dangqianLL; 
	TextView k_branch_name, k_start_date, k_end_date, k_need_post_count, k_cost_out_branch_name, k_remark;
	LinearLayout lishiLL2, dangqianLL2;
	TextView h_branch_name, h_start_date, h_end_date, h_need_post_count, h_cost_out_branch_name, h_remark;
	TextView h_activity_location, h_activity_content;
	/**
	 * job_valueLL gets one text row per job_value entry, and only for type "3".
	 */
	LinearLayout job_valueLL, lishiLL3, dangqianLL3; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_info);
			
		StatusBarUtil.setImmersiveStatusBar(this, true);
    		
		back = findViewById(R.id.back);
		// Closes with the same slide animation that sendPost uses after a successful status
		// change.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
			}
		});
		
		login_btn = findViewById(R.id.login_btn);
		
		queyuanLL = findViewById(R.id.queyuanLL);
		kaihuangLL = findViewById(R.id.kaihuangLL);
		huodongLL = findViewById(R.id.huodongLL);

		q_branch_name = findViewById(R.id.q_branch_name);
		q_start_date= findViewById(R.id.q_start_date);
		q_end_date= findViewById(R.id.q_end_date);
		q_post_name= findViewById(R.id.q_post_name);
		q_cost_out_branch_name= findViewById(R.id.q_cost_out_branch_name);
		q_remark= findViewById(R.id.q_remark);
		
		lishiLL = findViewById(R.id.lishiLL);
		dangqianLL = findViewById(R.id.dangqianLL);
		
		lishiLL2 = findViewById(R.id.lishiLL2);
		dangqianLL2 = findViewById(R.id.dangqianLL2);
		
		k_branch_name = findViewById(R.id.k_branch_name);
		k_start_date = findViewById(R.id.k_start_date);
		k_end_date = findViewById(R.id.k_end_date);
		k_need_post_count = findViewById(R.id.k_need_post_count);
		k_cost_out_branch_name = findViewById(R.id.k_cost_out_branch_name);
		k_remark = findViewById(R.id.k_remark);
		
		job_valueLL = findViewById(R.id.job_valueLL);
		lishiLL3 = findViewById(R.id.lishiLL3);
		dangqianLL3 = findViewById(R.id.dangqianLL3);
		
		h_branch_name = findViewById(R.id.h_branch_name); 
		h_start_date = findViewById(R.id.h_start_date);
		h_end_date = findViewById(R.id.h_end_date);
		h_need_post_count = findViewById(R.id.h_need_post_count);
		h_cost_out_branch_name = findViewById(R.id.h_cost_out_branch_name);
		h_remark = findViewById(R.id.h_remark);
		
		h_activity_location = findViewById(R.id.h_activity_location);
		h_activity_content = findViewById(R.id.h_activity_content);

		// The extras arrive as a nested Bundle under the key "Message". Without it no request is
		// made, the panels stay unfilled, and the confirm button is hidden because orderIds would
		// stay empty.
		Bundle bundle = getIntent().getBundleExtra("Message");
		if(bundle!=null){
			type = bundle.getString("type");
			orderIds = bundle.getString("orderIds");
			getInfo(orderIds);
		}else{
			login_btn.setVisibility(View.GONE);
		}
		
		// Asks for confirmation first, and only the positive button sends the status change. The
		// negative listener does nothing itself.
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog(SupportInfoActivity.this, 0, "").builder().setTitle("提示")
				.setMsg("确定操作吗？")
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the orderIds field read in onCreate and passes the fixed status
						// "9".
						sendPost(orderIds, "9");
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		});
	}
	
	/**
	 * Requests the order details and fills the panel for the current type. The progress dialog
	 * shown here is hidden in both callbacks. On success it is hidden only after parsing, even
	 * when parsing throws, because the outer catch sits before the hide call.
	 */
	private void getInfo(String orderIds){
		showProgressDialog(this);
		ArrayMap<String, Object> mapParam = new ArrayMap<>();
		mapParam.put("orderIds", orderIds);
		
		Okhttp3.get("/api/ade/findOrderDetails", mapParam, new Callback() {
			@Override
			public void onSuccess(HttpInfo info) {
				String respond = info.getRetDetail();
				try {
					JSONObject json = new JSONObject(respond);
					// code is compared as a string: "200" fills the panel, and any other code
					// shows msg as a toast. data is read as text and parsed again, which works
					// whether the server sends it as an object or as a JSON string.
					if (json.getString("code").equals("200")) {
						final JSONObject data = new JSONObject(json.getString("data"));
						// The top-level fields use getString, which throws on a missing key. Such
						// a failure skips the remaining fields and every list of that panel and
						// lands in the outer catch.
						if(type.equals("1")){
							queyuanLL.setVisibility(View.VISIBLE);
							q_branch_name.setText(data.getString("branch_name"));
							q_start_date.setText(data.getString("start_date"));
							q_end_date.setText(data.getString("end_date"));
							q_post_name.setText(data.getString("post_name"));
							q_cost_out_branch_name.setText(data.getString("cost_out_branch_name"));
							q_remark.setText(data.getString("remark"));
							
							// Each list is parsed in its own try, so one missing or malformed
							// array does not stop the next one. The container is cleared only
							// after its array parses, so a parse failure leaves the old rows in
							// place, while a failure inside the loop keeps the rows added so far.
							try {
								final JSONArray arr_lishi = new JSONArray(data.getString("closeSupport"));
								lishiLL.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_lishi.length(); i++) {
									final JSONObject item_lishi = arr_lishi.getJSONObject(i);
									
									// Inflating with a null parent drops the layout attributes on
									// the row's root element, so addView applies the container's
									// default layout params.
									View v_lishi = inflater.inflate(R.layout.item_support_info, null);
									
									TextView start_date = v_lishi.findViewById(R.id.start_date); 
									TextView end_date = v_lishi.findViewById(R.id.end_date); 
									TextView user_name = v_lishi.findViewById(R.id.user_name); 
									TextView branch_name = v_lishi.findViewById(R.id.branch_name); 
									TextView post_name = v_lishi.findViewById(R.id.post_name);
									
									start_date.setText(item_lishi.getString("start_date"));
									end_date.setText(item_lishi.getString("end_date"));
									user_name.setText(item_lishi.getString("user_name"));
									branch_name.setText(item_lishi.getString("branch_name"));
									post_name.setText(item_lishi.getString("post_name"));
									
									lishiLL.addView(v_lishi);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								// IsSupport fills the current list the same way closeSupport
								// filled the history list, using the same row layout and fields.
								final JSONArray arr_dangqian = new JSONArray(data.getString("IsSupport"));
								dangqianLL.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_dangqian.length(); i++) {
									final JSONObject item_dangqian = arr_dangqian.getJSONObject(i);
									
									View v_dangqian = inflater.inflate(R.layout.item_support_info, null);
									
									TextView start_date = v_dangqian.findViewById(R.id.start_date); 
									TextView end_date = v_dangqian.findViewById(R.id.end_date); 
									TextView user_name = v_dangqian.findViewById(R.id.user_name); 
									TextView branch_name = v_dangqian.findViewById(R.id.branch_name); 
									TextView post_name = v_dangqian.findViewById(R.id.post_name);
									
									start_date.setText(item_dangqian.getString("start_date"));
									end_date.setText(item_dangqian.getString("end_date"));
									user_name.setText(item_dangqian.getString("user_name"));
									branch_name.setText(item_dangqian.getString("branch_name"));
									post_name.setText(item_dangqian.getString("post_name"));
									
									dangqianLL.addView(v_dangqian);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(type.equals("2")){
							kaihuangLL.setVisibility(View.VISIBLE);
							k_branch_name.setText(data.getString("branch_name"));
							k_start_date.setText(data.getString("start_date"));
							k_end_date.setText(data.getString("end_date"));
							// The count gets the 人 suffix, so a need_post_count of 5 is shown as
							// "5人". The same formatting is used for type "3".
							k_need_post_count.setText(data.getString("need_post_count")+"人");
							k_cost_out_branch_name.setText(data.getString("cost_out_branch_name"));
							k_remark.setText(data.getString("remark"));
							
							try {
								final JSONArray arr_lishi = new JSONArray(data.getString("closeSupport"));
								lishiLL2.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_lishi.length(); i++) {
									final JSONObject item_lishi = arr_lishi.getJSONObject(i);
									
									// Only start_date is looked up in item_support_info2 rows, so
									// the end date of each type "2" entry is not shown.
									View v_lishi = inflater.inflate(R.layout.item_support_info2, null);
									
									TextView start_date = v_lishi.findViewById(R.id.start_date); 
									TextView user_name = v_lishi.findViewById(R.id.user_name); 
									TextView branch_name = v_lishi.findViewById(R.id.branch_name); 
									TextView post_name = v_lishi.findViewById(R.id.post_name);
									
									start_date.setText(item_lishi.getString("start_date"));
									user_name.setText(item_lishi.getString("user_name"));
									branch_name.setText(item_lishi.getString("branch_name"));
									post_name.setText(item_lishi.getString("post_name"));
									
									lishiLL2.addView(v_lishi);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								final JSONArray arr_dangqian = new JSONArray(data.getString("IsSupport"));
								dangqianLL2.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_dangqian.length(); i++) {
									final JSONObject item_dangqian = arr_dangqian.getJSONObject(i);
									
									View v_dangqian = inflater.inflate(R.layout.item_support_info2, null);
									
									TextView start_date = v_dangqian.findViewById(R.id.start_date); 
									TextView user_name = v_dangqian.findViewById(R.id.user_name); 
									TextView branch_name = v_dangqian.findViewById(R.id.branch_name); 
									TextView post_name = v_dangqian.findViewById(R.id.post_name);
									
									start_date.setText(item_dangqian.getString("start_date"));
									user_name.setText(item_dangqian.getString("user_name"));
									branch_name.setText(item_dangqian.getString("branch_name"));
									post_name.setText(item_dangqian.getString("post_name"));
									
									dangqianLL2.addView(v_dangqian);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(type.equals("3")){
							huodongLL.setVisibility(View.VISIBLE);
							h_activity_location.setText(data.getString("activity_location"));
							h_activity_content.setText(data.getString("activity_content"));
							h_branch_name.setText(data.getString("branch_name"));
							h_start_date.setText(data.getString("start_date"));
							h_end_date.setText(data.getString("end_date"));
							h_need_post_count.setText(data.getString("need_post_count")+"人");
							h_cost_out_branch_name.setText(data.getString("cost_out_branch_name"));
							h_remark.setText(data.getString("remark"));
							
							try {
								// Each job_value entry becomes one line built from needNum and
								// jobTypeName. An entry missing either key ends the loop through
								// the catch.
								final JSONArray arr_job = new JSONArray(data.getString("job_value"));
								job_valueLL.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_job.length(); i++) {
									final JSONObject item_job = arr_job.getJSONObject(i);
									
									View v_job = inflater.inflate(R.layout.item_text2, null);
									
									TextView qita = v_job.findViewById(R.id.qita);
									
									// needNum 3 and jobTypeName "A" give "3人  A", with two spaces
									// before the name.
									qita.setText(item_job.getString("needNum")+"人  "+item_job.getString("jobTypeName"));
									
									job_valueLL.addView(v_job);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								final JSONArray arr_lishi = new JSONArray(data.getString("closeSupport"));
								lishiLL3.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_lishi.length(); i++) {
									final JSONObject item_lishi = arr_lishi.getJSONObject(i);
									
									View v_lishi = inflater.inflate(R.layout.item_support_info2, null);
									
									TextView start_date = v_lishi.findViewById(R.id.start_date); 
									TextView user_name = v_lishi.findViewById(R.id.user_name); 
									TextView branch_name = v_lishi.findViewById(R.id.branch_name); 
									TextView post_name = v_lishi.findViewById(R.id.post_name);
									
									// Type "3" puts both dates into the single start_date view,
									// separated by one space. A start S and an end E give "S E".
									start_date.setText(item_lishi.getString("start_date")+" "+item_lishi.getString("end_date"));
									user_name.setText(item_lishi.getString("user_name"));
									branch_name.setText(item_lishi.getString("branch_name"));
									post_name.setText(item_lishi.getString("post_name"));
									
									lishiLL3.addView(v_lishi);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								final JSONArray arr_dangqian = new JSONArray(data.getString("IsSupport"));
								dangqianLL3.removeAllViews();
								LayoutInflater inflater = LayoutInflater.from(SupportInfoActivity.this);
								for (int i = 0; i < arr_dangqian.length(); i++) {
									final JSONObject item_dangqian = arr_dangqian.getJSONObject(i);
									
									View v_dangqian = inflater.inflate(R.layout.item_support_info2, null);
									
									TextView start_date = v_dangqian.findViewById(R.id.start_date); 
									TextView user_name = v_dangqian.findViewById(R.id.user_name); 
									TextView branch_name = v_dangqian.findViewById(R.id.branch_name); 
									TextView post_name = v_dangqian.findViewById(R.id.post_name);
									
									// The current list joins its dates the same way as the history
									// list above.
									start_date.setText(item_dangqian.getString("start_date")+" "+item_dangqian.getString("end_date"));
									user_name.setText(item_dangqian.getString("user_name"));
									branch_name.setText(item_dangqian.getString("branch_name"));
									post_name.setText(item_dangqian.getString("post_name"));
									
									dangqianLL3.addView(v_dangqian);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					} else {
						// A non-200 reply still reaches the hide call below, so the dialog closes
						// and the panels stay empty.
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onFailure(HttpInfo info) throws IOException {
				hideProgressDialog();
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends the status change for orderIds through Okhttp3.get, the same call getInfo uses, with
	 * status and orderIds in the parameter map.
	 */
	private void sendPost(String orderIds, String status) {
		showProgressDialog(this);
		ArrayMap<String, Object> mapParam = new ArrayMap<>();
		mapParam.put("status", status);
		mapParam.put("orderIds", orderIds);
		
		Okhttp3.get("/api/ade/auditOrderStatus", mapParam, new Callback() {
			@Override
			public void onSuccess(HttpInfo info) {
				// The dialog is hidden before parsing here, so a JSONException cannot leave it
				// showing. In that case no toast appears and the screen stays open.
				hideProgressDialog();
				String respond = info.getRetDetail();
				try {
					JSONObject json = new JSONObject(respond);
					// Only code "200" closes the screen with the back animation. Every reply shows
					// its msg, and any other code leaves the screen open with the confirm button
					// still usable.
					if (json.getString("code").equals("200")) {
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
					} else {
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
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

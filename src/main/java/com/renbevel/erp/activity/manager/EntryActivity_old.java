/*
 * A two-tab form for entering a new staff record: personal details, four photos, probation and
 * social-security choices, submitted to the server. onCreate finds the views and wires the
 * pickers, then calls getInfo, whose reply fills the dictionary lists the pickers show and
 * prefills each field with the first entry. Each photo goes through selectUpload: a permission
 * request, then capture or pick, then in-place compression and an OSS upload whose finished
 * progress stores the image URL in img01 to img04. Submitting checks the required fields and posts
 * saveSysUser, then posts saveUserInformation with the user id from that reply, and closes the
 * screen only when the second save succeeds. The static post_id, branchId and job are shared
 * outside the instance; clearData empties the first two when the screen is left, and onDestroy
 * releases job.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.LQRPhotoSelectUtils;
import com.renbevel.erp.util.OssService;
import com.renbevel.erp.util.StatusBarUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryActivity_old extends BaseActivity {
	ImageView back;
	RadioGroup shangxian_rg;
	RadioGroup shiyong_rg;
	RadioGroup shebao_rg;
	RadioButton shangxian_yes;
	RadioButton shangxian_no;
	RadioButton shebao_yes;
	RadioButton shebao_no;
	RadioButton shiyong_yes;
	RadioButton shiyong_no;
	/**
	 * Hold the itemText strings, in reply order, that the state and trial pickers show; each
	 * successful getInfo reply assigns fresh lists rather than appending.
	 */
	ArrayList incumbencyList;
	ArrayList probationList;

	/**
	 * Static, so code outside this instance can reach the post field; onDestroy drops the
	 * reference so the view and its activity are not kept alive.
	 */
	public static EditText job;

	private EditText nation;
	private EditText marriage;
	private EditText birth;
	private EditText face;
	private EditText culture;
	private EditText education;
	private EditText major;
	private EditText school;
	private EditText post_certificate;
	private EditText level_certificate;
	private EditText state;
	private EditText stature;
	private EditText bodyweight;
	private EditText name;
	private EditText phone;
	private EditText dep;
	private EditText entry;
	private EditText quit;
	private EditText sfzh;
	private EditText address;
	private EditText current_address;
	private EditText hobby;
	private EditText tel1;
	private EditText contact1;
	private EditText tel2;
	private EditText contact2;
	private EditText bank;
	private EditText trial;
	Button login_btn;

	/**
	 * Sent as postId and branchId in the first save request; this class only reads them and resets
	 * both to empty in clearData when the screen is left.
	 */
	public static String post_id = "";
	public static String branchId = "";

	TextView basic;
	TextView extend;
	View basicline;
	View extendline;
	LinearLayout basicll;
	LinearLayout extendll;
	LinearLayout shiyongll;
	LinearLayout basicArea;
	LinearLayout extendArea;
	/**
	 * Each holds the full URL of an uploaded photo, set only when its upload reports 100.
	 * Submitting requires all four; img01 is sent as imgUrl, img02 as bankIdImg, img03 as
	 * idFrontImg and img04 as idBackImg.
	 */
	String img01 = "";
	String img02 = "";
	String img03 = "";
	String img04 = "";
	ArrayList educationList;
	ArrayList cultureList;
	ArrayList nationList;
	ArrayList maritalStatusList;
	ArrayList fertilityStatusList;
	ArrayList politicalOutlookList;
	ArrayList branchList;
	ArrayList postList;
	/**
	 * "0" while the yes button of its group is checked and "1" otherwise; all start at "0" until a
	 * group reports a change.
	 */
	String insuranceFlag = "0";
	String securityFlag = "0";
	String probationFlag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_old);
		StatusBarUtil.setImmersiveStatusBar(this, true);
		MainActivity.pageName = "EntryActivity";

		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared statics before finishing, so the next opening of this screen
				// starts without the previous post and branch.
				clearData();
				finish();
				overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
			}
		});

		dep = findViewById(R.id.dep);
		dep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until branchList is assigned, a tap here does nothing.
				if (branchList == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				// Passing an array of the list's size lets toArray fill and return that array, so
				// the cast to String[] holds as long as each element is a String; the other
				// pickers build their titles the same way.
				final String[] titles = (String[]) branchList.toArray(new String[branchList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index in titles, so the field receives exactly
						// the text shown in that row.
						dep.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});
		state = findViewById(R.id.state);
		state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (incumbencyList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				// The choices come from getInfo. Until its reply arrives the list field is null and
				// a tap does nothing, and the same holds for the other dictionary pickers.
				final String[] titles = (String[]) incumbencyList.toArray(new String[incumbencyList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						state.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});
		shangxian_rg = findViewById(R.id.shangxian_rg);
		shebao_rg = findViewById(R.id.shebao_rg);
		shiyong_rg = findViewById(R.id.shiyong_rg);
		shangxian_yes = findViewById(R.id.shangxian_yes);
		shangxian_no = findViewById(R.id.shangxian_no);
		shebao_yes = findViewById(R.id.shebao_yes);
		shebao_no = findViewById(R.id.shebao_no);
		shiyong_yes = findViewById(R.id.shiyong_yes);
		shiyong_no = findViewById(R.id.shiyong_no);
		shiyongll = findViewById(R.id.shiyongll);

		school = findViewById(R.id.school);
		major = findViewById(R.id.major);
		post_certificate = findViewById(R.id.post_certificate);
		level_certificate = findViewById(R.id.level_certificate);
		address = findViewById(R.id.address);
		current_address = findViewById(R.id.current_address);
		stature = findViewById(R.id.stature);
		bodyweight = findViewById(R.id.bodyweight);
		hobby = findViewById(R.id.hobby);
		contact1 = findViewById(R.id.contact1);
		tel1 = findViewById(R.id.tel1);
		contact2 = findViewById(R.id.contact2);
		tel2 = findViewById(R.id.tel2);
		// Each group maps its yes button to "0" and anything else to "1"; the mapping is read only
		// at submit time.
		shangxian_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == shangxian_yes.getId()) {
					insuranceFlag = "0";
				} else {
					insuranceFlag = "1";
				}

			}
		});
		shebao_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == shebao_yes.getId()) {
					securityFlag = "0";
				} else {
					securityFlag = "1";
				}

			}
		});
		shiyong_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Yes clears trial and shows its row so a period must be picked; no writes "0" and
				// hides the row, which also keeps the empty-trial check at submit from failing.
				if (checkedId == shiyong_yes.getId()) {
					probationFlag = "0";
					trial.setText("");
					shiyongll.setVisibility(View.VISIBLE);
				} else {
					probationFlag = "1";
					trial.setText("0");
					shiyongll.setVisibility(View.GONE);
				}

			}
		});
		// The probation listener above reads trial only when it fires, which is after this
		// assignment has run.
		trial = findViewById(R.id.trial);
		trial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (probationList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) probationList.toArray(new String[probationList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						trial.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});

		// Opens a separate selection screen instead of a local list; MainActivity.peopleOrPost is
		// set first so that screen reads "1" when it starts.
		job = findViewById(R.id.job);
		job.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.peopleOrPost = "1";
				startActivity(new Intent(EntryActivity_old.this, SelectPeopleOragn.class));
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			}
		});
		nation = findViewById(R.id.nation);
		nation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nationList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) nationList.toArray(new String[nationList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						nation.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});

		marriage = findViewById(R.id.marriage);
		marriage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maritalStatusList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) maritalStatusList.toArray(new String[maritalStatusList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						marriage.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});
		birth = findViewById(R.id.birth);
		birth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fertilityStatusList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) fertilityStatusList
						.toArray(new String[fertilityStatusList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						birth.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();

			}
		});
		face = findViewById(R.id.face);
		face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (politicalOutlookList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) politicalOutlookList
						.toArray(new String[politicalOutlookList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						face.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});
		education = findViewById(R.id.education);
		education.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (educationList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) educationList.toArray(new String[educationList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						education.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});
		culture = findViewById(R.id.culture);
		culture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cultureList == null) return;
				AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity_old.this);
				final String[] titles = (String[]) cultureList.toArray(new String[cultureList.size()]);
				builder.setItems(titles, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						culture.setText(titles[which]);
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});

		// Each image view passes its slot number, 1 to 4, to selectUpload; the number decides
		// which preview and which img field the result fills.
		imgIV01 = findViewById(R.id.imgIV01);
		imgIV02 = findViewById(R.id.imgIV02);
		imgIV03 = findViewById(R.id.imgIV03);
		imgIV04 = findViewById(R.id.imgIV04);
		imgIV01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectUpload(1);
			}
		});
		imgIV02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectUpload(2);
			}
		});
		imgIV03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectUpload(3);
			}
		});
		imgIV04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectUpload(4);
			}
		});
		name = findViewById(R.id.name);
		phone = findViewById(R.id.phone);
		quit = findViewById(R.id.quit);
		bank = findViewById(R.id.bank);
		sfzh = findViewById(R.id.sfzh);
		basic = findViewById(R.id.basic);
		basicline = findViewById(R.id.basicline);
		extend = findViewById(R.id.extend);
		extendline = findViewById(R.id.extendline);
		basicll = findViewById(R.id.basicll);
		extendll = findViewById(R.id.extendll);
		basicArea = findViewById(R.id.basicArea);
		extendArea = findViewById(R.id.extendArea);
		// Tapping a tab highlights its label, shows its underline and area, and hides the other
		// tab's; the extend handler below is the mirror image.
		basicll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				basic.setTextColor(getResources().getColor(R.color.actionsheet_blue));
				extend.setTextColor(getResources().getColor(R.color.statusblack));
				basicline.setVisibility(View.VISIBLE);
				extendline.setVisibility(View.INVISIBLE);
				basicArea.setVisibility(View.VISIBLE);
				extendArea.setVisibility(View.GONE);
			}
		});
		extendll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				extend.setTextColor(getResources().getColor(R.color.actionsheet_blue));
				basic.setTextColor(getResources().getColor(R.color.statusblack));
				extendline.setVisibility(View.VISIBLE);
				basicline.setVisibility(View.INVISIBLE);
				basicArea.setVisibility(View.GONE);
				extendArea.setVisibility(View.VISIBLE);

			}
		});
		entry = findViewById(R.id.entry);
		// The entry date starts as today in yyyy-MM-dd; adding 0 days leaves the calendar
		// unchanged, and c is also the date the leave-date picker opens on.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		entry.setText(formatter.format(c.getTime()));
		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen date is written back in the same yyyy-MM-dd pattern the field was
				// prefilled with.
				DatePickDialog dialog = new DatePickDialog(EntryActivity_old.this);
				dialog.setYearLimt(5);
				dialog.setTitle("选择时间");
				dialog.setType(DateType.TYPE_YMD);
				dialog.setMessageFormat("yyyy-MM-dd");
				dialog.setOnChangeLisener(null);
				dialog.setOnSureLisener(new OnSureLisener() {
					@Override
					public void onSure(Date date) {
						entry.setText(DateFormat.format("yyyy-MM-dd", date).toString());
					}
				});
				dialog.show();
			}
		});
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(EntryActivity_old.this,
						DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						// DatePicker months start at 0, so 1 is added; a one-digit month or day
						// gets a leading 0, e.g. month 2 and day 7 give year + "-03-07".
						if (String.valueOf(month + 1).length() == 1) {
							if (String.valueOf(day).length() == 1) {
								quit.setText(year + "-0" + (month + 1) + "-0" + day);
							} else {
								quit.setText(year + "-0" + (month + 1) + "-" + day);
							}
						} else {
							if (String.valueOf(day).length() == 1) {
								quit.setText(year + "-" + (month + 1) + "-0" + day);
							} else {
								quit.setText(year + "-" + (month + 1) + "-" + day);
							}
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		login_btn = findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure, showing a toast for that
				// field; nothing is sent until every check passes.
				if (name.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "姓名不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (phone.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "电话不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (sfzh.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "身份证号不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (sfzh.getText().toString().length() != 18) {
					Toast.makeText(getApplicationContext(), "身份证号错误", Toast.LENGTH_SHORT).show();
					return;
				} else if (job.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "人员岗位不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (entry.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "入职日期不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (state.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "社保户不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (trial.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "拟试用期不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (bank.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "银行卡号不可为空", Toast.LENGTH_SHORT).show();
					// The image URLs are still empty if their upload has not reported 100, so a
					// photo shown in its preview can still fail this check.
					return;
				} else if (img01.equals("")) {
					Toast.makeText(getApplicationContext(), "一寸照片不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (img02.equals("")) {
					Toast.makeText(getApplicationContext(), "银行卡照片不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (img03.equals("")) {
					Toast.makeText(getApplicationContext(), "身份证正面不可为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (img04.equals("")) {
					Toast.makeText(getApplicationContext(), "身份证反面不可为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The progress dialog stays up across both requests; each path that ends the chain
				// hides it once.
				showProgressDialog(EntryActivity_old.this);
				ArrayMap<String, Object> map = new ArrayMap<>();
				map.put("label", name.getText().toString().trim());
				map.put("account", phone.getText().toString().trim());
				map.put("idNumber", sfzh.getText().toString().trim());
				// post_id and branchId come from the static fields, not from the job or dep text,
				// so a post typed or shown without those values set is sent with empty ids.
				map.put("postId", post_id);
				map.put("branchId", branchId);
				map.put("entryDate", entry.getText().toString().trim());
				map.put("insuranceFlag", insuranceFlag);
				map.put("securityFlag", securityFlag);
				map.put("securityFamily", state.getText().toString().trim());
				map.put("entryDate", entry.getText().toString().trim());
				map.put("securityDate", quit.getText().toString().trim());
				map.put("probationFlag", probationFlag);
				map.put("probationPeriod", trial.getText().toString().trim());
				map.put("bankNum", bank.getText().toString().trim());
				map.put("imgUrl", img01);
				map.put("idFrontImg", img03);
				map.put("idBackImg", img04);
				map.put("bankIdImg", img02);
				// First save: the core account record. Only its success, code "200", leads on to
				// the second request.
				Okhttp3.postJSON(EntryActivity_old.this, "/api/org/saveSysUser", map, new Callback() {
					@Override
					public void onSuccess(HttpInfo info) {
						String result = info.getRetDetail();
						try {
							JSONObject json = new JSONObject(result);
							// getString turns a numeric code into text as well, so "200" matches
							// whether the server sends a number or a string.
							if (json.getString("code").equals("200")) {
								// The new user id from the first reply ties the second request's
								// extended fields to that record.
								String userId = json.getString("data");
								ArrayMap<String, Object> map = new ArrayMap<>();
								map.put("userId", userId);
								map.put("maritalStatus", marriage.getText().toString().trim());
								map.put("fertilityStatus", birth.getText().toString().trim());
								map.put("nation", nation.getText().toString().trim());
								map.put("politicalOutlook", face.getText().toString().trim());
								map.put("university", school.getText().toString().trim());
								map.put("major", major.getText().toString().trim());
								map.put("hducation", education.getText().toString().trim());
								map.put("height", stature.getText().toString().trim());
								map.put("weight", bodyweight.getText().toString().trim());
								map.put("speciality", hobby.getText().toString().trim());
								map.put("locationHousehold", address.getText().toString().trim());
								map.put("address", current_address.getText().toString().trim());
								map.put("contacta", contact1.getText().toString().trim());
								map.put("contactPhonea", tel1.getText().toString().trim());
								map.put("contactb", contact2.getText().toString().trim());
								map.put("contactPhoneb", tel2.getText().toString().trim());
								map.put("trainMode", culture.getText().toString().trim());
								map.put("certificate", post_certificate.getText().toString().trim());
								map.put("titleCertificate", level_certificate.getText().toString().trim());
								// Second save: the extended-tab fields, keyed to the userId from
								// the first reply.
								Okhttp3.postJSON(EntryActivity_old.this, "/api/org/saveUserInformation", map, new Callback() {
									@Override
									public void onSuccess(HttpInfo info) {
										hideProgressDialog();
										String result = info.getRetDetail();
										try {
											JSONObject json = new JSONObject(result);
											if (json.getString("code").equals("200")) {
												// Success clears the shared ids, shows the server's
												// message and closes; a non-200 reply only shows the
												// message and leaves the form filled for another
												// try.
												clearData();
												Toast.makeText(getApplicationContext(),
														json.getString("msg"), Toast.LENGTH_SHORT).show();
												finish();
												overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
											} else {
												Toast.makeText(getApplicationContext(),
														json.getString("msg"), Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpInfo info) throws IOException {
										hideProgressDialog();
										Toast.makeText(getApplicationContext(), "网络错误",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								// A non-200 first reply ends the chain here, so the dialog is
								// hidden and the server message shown.
								hideProgressDialog();
								Toast.makeText(getApplicationContext(), json.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unreadable first reply only hides the dialog, with no message to
							// the user.
							hideProgressDialog();
						}
					}

					@Override
					public void onFailure(HttpInfo info) throws IOException {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		// Called last, after every field is found, because its reply writes defaults into those
		// fields.
		getInfo();
	}

	/**
	 * Offers two actions, then creates a new photo helper whose listener captures this flag; the
	 * permission callbacks use whichever helper was created last, so the slot tapped most recently
	 * receives the image.
	 */
	private void selectUpload(final int flag) {
		String[] arr = {"拍照", "从相册中选择"};
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(EntryActivity_old.this);
		actionSheetDialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
		for (int i = 0; i < arr.length; i++) {
			actionSheetDialog.addSheetItem(arr[i], ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// which equal to 1 goes through request code 10001 to takePhoto, which
							// needs camera access too; any other value goes through 10002 to
							// selectPhoto, which needs storage only.
							if (which == 1) {
								PermissionGen.with(EntryActivity_old.this)
										.addRequestCode(10001)
										.permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
										.request();
							} else {
								PermissionGen.needPermission(EntryActivity_old.this, 10002,
										new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
							}
						}
					});
		}
		actionSheetDialog.show();
		mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
			@Override
			public void onFinish(File outputFile, Uri outputUri) {
				try {
					// Turns the result Uri into a file path; a null path makes the substring below
					// throw, which ends in the upload-failed toast.
					String path = getRealFilePath(EntryActivity_old.this, outputUri);
					// The preview loads from the Uri straight away, before and apart from the
					// upload, so it appears even if the upload later fails.
					if (flag == 1){
						Glide.with(EntryActivity_old.this).load(outputUri).into(imgIV01);
					}else if (flag == 2){
						Glide.with(EntryActivity_old.this).load(outputUri).into(imgIV02);
					}else if (flag == 3){
						Glide.with(EntryActivity_old.this).load(outputUri).into(imgIV03);
					}else if (flag == 4){
						Glide.with(EntryActivity_old.this).load(outputUri).into(imgIV04);
					}
					final OssService ossService = new OssService(EntryActivity_old.this);
					ossService.initOSSClient();
					// The file name is the text after the last '/', e.g. a path ending in
					// "/DCIM/a.jpg" gives "a.jpg", which is both the upload name and the tail of
					// the stored URL.
					final String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
					// bitmapToString rewrites the file in place as a smaller JPEG and returns the
					// same path, so the compressed file is what gets uploaded.
					ossService.beginupload(EntryActivity_old.this, filename, bitmapToString(path));
					ossService.setProgressCallback(new OssService.ProgressCallback() {
						@Override
						public void onProgressCallback(double progress) {
							// Only a progress of exactly 100 records the URL: the imgUrl resource
							// string followed by the file name, stored into the img field for this
							// slot.
							if (progress == 100) {
								if (flag == 1){
									img01 = getResources().getString(R.string.imgUrl) + filename;
								}else if (flag == 2){
									img02 = getResources().getString(R.string.imgUrl) + filename;
								}else if (flag == 3){
									img03 = getResources().getString(R.string.imgUrl) + filename;
								}else if (flag == 4){
									img04 = getResources().getString(R.string.imgUrl) + filename;
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, true);
	}

	/**
	 * Downsamples the image, then overwrites the original file with a JPEG at quality 40, and
	 * returns the path it was given unchanged.
	 */
	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		File file = new File(filePath);
		FileOutputStream out;
		try {
			// The decoded bitmap is already in memory, so truncating the same file for writing
			// does not lose the pixels it was read from.
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 40, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Returns a filesystem path for the Uri: the path itself for a missing or file scheme, the
	 * media DATA column for a content Uri, and null for a null Uri, any other scheme, or a query
	 * with no row or column.
	 */
	private String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Only the DATA column is queried; the cursor is closed whether or not a row was
			// found.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}


	/**
	 * The first decode only reads the image bounds. The second decodes pixels sampled down by the
	 * longer side over 800, so the bitmap comes back with that side under 1600 px.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		// Integer division gives 0 for images under 800 px, which the decoder treats as 1; the
		// decoder also rounds down to a power of 2, so a 3000 px side gives 3, used as 2, for 1500
		// px.
		options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * PermissionGen calls the method carrying the request code when all permissions in that
	 * request are granted; 10001 leads to the camera.
	 */
	@PermissionSuccess(requestCode = 10001)
	private void takePhoto() {
		//获取权限成功后的动作
		mLqrPhotoSelectUtils.takePhoto();
	}

	@PermissionSuccess(requestCode = 10002)
	private void selectPhoto() {
		//获取权限成功后的动作
		mLqrPhotoSelectUtils.selectPhoto();
	}

	/**
	 * A refused request leads to the same settings prompt for both codes.
	 */
	@PermissionFail(requestCode = 10001)
	private void showTip1() {
		//提示用户开启权限的Dialog
		showDialog();
	}

	@PermissionFail(requestCode = 10002)
	private void showTip2() {
		//提示用户开启权限的Dialog
		showDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system's permission result to PermissionGen, which dispatches it to the
		// annotated success or fail method for the request code.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the camera or gallery result to the current photo helper, which then calls the
		// onFinish listener set in selectUpload.
		mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
	}

	/**
	 * Prompts the user and, on the positive button, opens this app's system details settings page
	 * so permissions can be granted there.
	 */
	public void showDialog() {
		new com.renbevel.erp.util.AlertDialog(EntryActivity_old.this, 0, "")
				.builder()
				.setTitle("提示")
				.setMsg("需要开启权限才能使用此功能")
				.setPositiveButton("设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// A package Uri built from this app's own package name points the settings
						// page at this app.
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				})
				.show();
	}

	/**
	 * Asks in one request for the dictionary groups named in groupChars, then builds a picker list
	 * from each group it parses and prefills its field with the first entry.
	 */
	public void getInfo() {
		showProgressDialog(EntryActivity_old.this);
		ArrayMap<String, Object> map = new ArrayMap<>();
		// The group names are sent as one comma-separated string; the reply's data is keyed by
		// these same names.
		map.put("groupChars", "branch,post,socialsecurity,probation,nation,maritalStatus,fertilityStatus" +
				",politicalOutlook,education,culture");
		Okhttp3.postJSON(EntryActivity_old.this, "/api/msg/findDdItmeByChars", map, new Callback() {
			@Override
			public void onSuccess(HttpInfo info) {
				hideProgressDialog();
				String result = info.getRetDetail();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("200")) {
						// data is read with getString and parsed again, which works whether the
						// server sends it as an object or as JSON text.
						JSONObject dataObj = new JSONObject(json.getString("data"));
						JSONArray socialsecurityItems = new JSONArray(dataObj.getString("socialsecurity"));
						incumbencyList = new ArrayList();
						for (int i = 0; i < socialsecurityItems.length(); i++) {
							JSONObject item = socialsecurityItems.getJSONObject(i);
							incumbencyList.add(item.getString("itemText"));
							// The first entry becomes the default value, so these fields are
							// filled before the user opens a picker; an empty group leaves its
							// field as it was.
							if (i == 0) {
								state.setText(item.getString("itemText"));
							}
						}
						JSONArray probationItems = new JSONArray(dataObj.getString("probation"));
						probationList = new ArrayList();
						for (int i = 0; i < probationItems.length(); i++) {
							JSONObject item = probationItems.getJSONObject(i);
							probationList.add(item.getString("itemText"));
							if (i == 0) {
								trial.setText(item.getString("itemText"));
							}
						}
						// The groups are parsed in a fixed order; a missing key throws here, which
						// leaves that list and every later one unassigned and their pickers inert.
						JSONArray nationItems = new JSONArray(dataObj.getString("nation"));
						nationList = new ArrayList();
						for (int i = 0; i < nationItems.length(); i++) {
							JSONObject item = nationItems.getJSONObject(i);
							nationList.add(item.getString("itemText"));
							if (i == 0) {
								nation.setText(item.getString("itemText"));
							}
						}
						JSONArray maritalStatusItems = new JSONArray(dataObj.getString("maritalStatus"));
						maritalStatusList = new ArrayList();
						for (int i = 0; i < maritalStatusItems.length(); i++) {
							JSONObject item = maritalStatusItems.getJSONObject(i);
							maritalStatusList.add(item.getString("itemText"));
							if (i == 0) {
								marriage.setText(item.getString("itemText"));
							}
						}
						JSONArray fertilityStatusItems = new JSONArray(dataObj.getString("fertilityStatus"));
						fertilityStatusList = new ArrayList();
						for (int i = 0; i < fertilityStatusItems.length(); i++) {
							JSONObject item = fertilityStatusItems.getJSONObject(i);
							fertilityStatusList.add(item.getString("itemText"));
							if (i == 0) {
								birth.setText(item.getString("itemText"));
							}
						}
						JSONArray politicalOutlookItems = new JSONArray(dataObj.getString("politicalOutlook"));
						politicalOutlookList = new ArrayList();
						for (int i = 0; i < politicalOutlookItems.length(); i++) {
							JSONObject item = politicalOutlookItems.getJSONObject(i);
							politicalOutlookList.add(item.getString("itemText"));
							if (i == 0) {
								face.setText(item.getString("itemText"));
							}
						}
						JSONArray educationItems = new JSONArray(dataObj.getString("education"));
						educationList = new ArrayList();
						for (int i = 0; i < educationItems.length(); i++) {
							JSONObject item = educationItems.getJSONObject(i);
							educationList.add(item.getString("itemText"));
							if (i == 0) {
								education.setText(item.getString("itemText"));
							}
						}
						JSONArray cultureItems = new JSONArray(dataObj.getString("culture"));
						cultureList = new ArrayList();
						for (int i = 0; i < cultureItems.length(); i++) {
							JSONObject item = cultureItems.getJSONObject(i);
							cultureList.add(item.getString("itemText"));
							if (i == 0) {
								culture.setText(item.getString("itemText"));
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// The dialog was already hidden at the top of onSuccess, so a parse error only
					// logs the stack trace.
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

	/**
	 * Replaced on each selectUpload call; the permission and activity-result callbacks act on the
	 * current instance.
	 */
	private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
	ImageView imgIV01;
	ImageView imgIV02;
	ImageView imgIV03;
	ImageView imgIV04;

	/**
	 * Clears the shared ids as the back button does, so both ways out of the screen leave post_id
	 * and branchId empty.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		clearData();
		finish();
		overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
	}

	/**
	 * Resets only the static ids; the form fields and image URLs belong to this instance and go
	 * with it.
	 */
	public void clearData() {
		post_id = "";
		branchId = "";
	}

	@Override
	protected void onDestroy() {
		// Only clears job when it still points at this activity's own view, so a newer instance
		// that has already set job keeps its reference.
		if (job != null && job == findViewById(R.id.job)) {
			job = null;
		}
		super.onDestroy();
	}
}

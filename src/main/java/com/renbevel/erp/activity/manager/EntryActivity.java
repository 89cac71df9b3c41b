/*
 * Runs a staff-entry form: it gathers personal fields, dictionary choices and up to six photos,
 * saves them through /api/org/saveUserAndInf and then starts a workflow for the same JSON, or
 * resubmits a returned one. A "Message" bundle switches the screen to a review mode. There,
 * setEnable fills the fields from the stored form and the opinion buttons go through sendWorkFlow,
 * setAlert and sendPost. getInfo fills parallel title and value lists that the pickers read, and
 * controlSwich decides whether taps edit or only view. Post and branch ids live in public static
 * fields that clearData resets when the screen closes.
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
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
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
import com.renbevel.erp.showimg.ImageGesture;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.CheckUtil;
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
import java.util.Iterator;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call here is wrapped in BaseActivity's showProgressDialog and hideProgressDialog,
 * and results are reported with toasts rather than dialogs.
 */
public class EntryActivity extends BaseActivity {
    ImageView back;
    /**
     * Hidden until a bundle arrives; tapping it shows the server's process resource for
     * processInstanceId in ImageGesture, so it only has something to show once a process exists.
     */
    TextView getProces;
    /**
     * Free-text fields. Submit sends each one's trimmed text under a key equal to its view id,
     * except quit, which goes out as securityDate. Matching keys to ids is what lets setEnable
     * refill them by name.
     */
    private EditText certificate, university, major, address, heights, weights, label, age, phone, quit, idNumber, bankNum,
            titleCertificate, hobby, contacta, contactPhonea, contact2, tel2;
    /**
     * Public and static, so it can be reached without this instance; submit refuses an empty
     * value.
     */
    public static EditText postName;
    Button login_btn;
    /**
     * Shared post and branch ids sent as postId, branchId and branchName. setEnable(true) restores
     * them from a returned form, and clearData empties them on back and after a successful submit.
     * Because they are static, a value left here survives into the next instance unless it is
     * cleared.
     */
    public static String post_id = "", branchId = "", branchName = "";
    /**
     * entry holds a yyyy-MM-dd date. maritalStatus, fertilityStatus, politicalOutlook, hducation
     * and probationPeriod show a dictionary itemText and keep its itemValue in the view tag, and
     * submit sends both. state, culture and nation keep only text.
     */
    private EditText entry, maritalStatus, fertilityStatus, politicalOutlook, hducation, state, culture, probationPeriod, dep, nation;
    /**
     * Each group maps its yes button to "0" and any other checked id to "1"; the sex group maps to
     * "男" or "女".
     */
    RadioGroup sex_rg, shangxian_rg, shebao_rg, shiyong_rg;
    RadioButton sex_yes, sex_no, shangxian_yes, shangxian_no, shebao_yes, shebao_no, shiyong_yes, shiyong_no;
    /**
     * Row holding probationPeriod; shown when probation is yes, hidden when no.
     */
    LinearLayout shiyongll;
    /**
     * Photo slots 1 to 6 and their uploaded URLs. An empty string means no photo yet. A slot's
     * string is set only when its upload reports 100 or when setEnable reads a stored URL, and
     * slots 1 to 4 must be filled before submit.
     */
    ImageView imgIV01, imgIV02, imgIV03, imgIV04, imgIV05, imgIV06;
    String img01 = "", img02 = "", img03 = "", img04 = "", img05 = "", img06 = "";
    /**
     * Replaced on every selectUpload call so that its finish callback writes to the slot just
     * tapped; takePhoto, selectPhoto and onActivityResult all use the latest instance.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Sent as they are: "0" for the yes button of each group and "1" for no, while sexFlag holds
     * the sex text itself.
     */
    String insuranceFlag = "0", securityFlag = "0", probationFlag = "0", sexFlag = "男";
    /**
     * Raw lists built by getInfo and getProcessInfo. Each title list lines up by index with its
     * value list, so the index a dialog returns selects both. They stay null until the matching
     * response arrives, and the pickers test for that.
     */
    ArrayList maritalStatusList, fertilityStatusList, educationList, politicalOutlookList, cultureList, probationList, incumbencyList, nationList, huituilist, huituilistUserValue, huituilistValue;
    ArrayList maritalStatusListValue, fertilityStatusValue, educationValue, politicalOutlookValue, probationValue, postList, branchList;
    /**
     * Tab headers, underlines and content areas; basicll and extendll switch between basicArea and
     * extendArea.
     */
    TextView basic, extend;
    LinearLayout basicArea, extendArea;
    /**
     * shenheLL holds the review panel, opinionL the opinion input row, and opinionLL the list of
     * earlier opinions built by getOpinion.
     */
    LinearLayout basicll, extendll, shenheLL, opinionLL, opinionL;
    View basicline, extendline;
    /**
     * Review actions: bt01 sends type 0, bt03 sends type 2, and bt02 sends 1 or 3 depending on its
     * current text.
     */
    Button bt01, bt02, bt03;
    private EditText opinion;
    /**
     * Filled from the Message bundle: processInstanceId and id identify the record, jsonFormData
     * is the stored form, allJSON is the task record that sendPost reads, and leibie is the mode.
     * For a resubmission, templateId and taskId are taken from allJSON.
     */
    String processInstanceId = "", jsonFormData = "", allJSON = "", id = "", templateId = "", taskId = "", leibie = "";
    /**
     * True for a new or returned form and false in review modes. The coded pickers, the post
     * selector, the entry date and the photo slots check it, and in review a photo tap previews
     * the stored image instead of replacing it.
     */
    boolean controlSwich = true;
    /**
     * Chosen in the return sheet of sendWorkFlow just before setAlert, and read by sendPost for
     * type 1 only.
     */
    String rejectTaskId = "", rejectUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Writes shared MainActivity state before anything else; clearData later resets sqType to
        // empty, while pageName keeps this value.
        MainActivity.pageName = "EntryActivity";
        MainActivity.sqType = "ruzhishenqing";
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static post and branch ids first, so the next form does not inherit
                // them.
                clearData();
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        getProces = findViewById(R.id.getProces);
        getProces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // processInstanceId is empty on a new form, but this button only becomes visible
                // when a bundle has set it.
                String url = getString(R.string.server_url) + "/api/process/service/resource?processInstanceId=" + processInstanceId;
                ImageGesture.show(EntryActivity.this, url);
            }
        });

        state = findViewById(R.id.state);
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // incumbencyList is null until getInfo succeeds, so taps before that, or after a
                // failed load, do nothing.
                if (incumbencyList == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                // The dialog lists the socialsecurity items, and the chosen text is what submit
                // sends as state.
                builder.setItems((String[]) incumbencyList.toArray(new String[incumbencyList.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        state.setText(incumbencyList.get(which).toString());
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        sex_rg = findViewById(R.id.sex_rg);
        sex_yes = findViewById(R.id.sex_yes);
        sex_no = findViewById(R.id.sex_no);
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

        university = findViewById(R.id.university);
        major = findViewById(R.id.major);
        certificate = findViewById(R.id.certificate);
        titleCertificate = findViewById(R.id.titleCertificate);
        address = findViewById(R.id.address);
        heights = findViewById(R.id.heights);
        weights = findViewById(R.id.weights);
        hobby = findViewById(R.id.hobby);
        contacta = findViewById(R.id.contacta);
        contactPhonea = findViewById(R.id.contactPhonea);
        contact2 = findViewById(R.id.contact2);
        tel2 = findViewById(R.id.tel2);

        // While controlSwich is false the listener leaves sexFlag alone; setEnable assigns sexFlag
        // from the stored form itself before it checks a button.
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (controlSwich) {
                    if (checkedId == sex_yes.getId()) {
                        sexFlag = "男";
                    } else {
                        sexFlag = "女";
                    }
                }
            }
        });
        // Commercial insurance flag: the yes button gives "0" and the other button gives "1", sent
        // as insuranceFlag.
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
        // Social security flag, same mapping, sent as securityFlag.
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
        // probationPeriod is looked up further down, which is fine because this only runs on a
        // later check change. Yes empties the text so a period must be picked; no writes "0" and
        // hides the row. The tag, which submit sends as probationPeriod, is left as the last pick
        // or default set it.
        shiyong_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == shiyong_yes.getId()) {
                    probationFlag = "0";
                    probationPeriod.setText("");
                    shiyongll.setVisibility(View.VISIBLE);
                } else {
                    probationFlag = "1";
                    probationPeriod.setText("0");
                    shiyongll.setVisibility(View.GONE);
                }
            }
        });

        probationPeriod = findViewById(R.id.probationPeriod);
        probationPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // titles and values come from parallel lists, so picking index i shows titles[i]
                // and stores values[i] in the tag that submit sends.
                if (controlSwich && probationList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                    String[] titles = (String[]) probationList.toArray(new String[probationList.size()]);
                    String[] values = (String[]) probationValue.toArray(new String[probationValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            probationPeriod.setText(titles[which]);
                            probationPeriod.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        postName = findViewById(R.id.postName);
        postName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SelectPeopleOragn with MainActivity.peopleOrPost set to "1". No activity
                // result is read here; the post name and ids sit in the public static fields.
                if (controlSwich) {
                    MainActivity.peopleOrPost = "1";
                    startActivity(new Intent(EntryActivity.this, SelectPeopleOragn.class));
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        });
        nation = findViewById(R.id.nation);
        nation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nation keeps only the text; there is no value list for it.
                if (nationList == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                String[] titles = (String[]) nationList.toArray(new String[nationList.size()]);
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

        maritalStatus = findViewById(R.id.maritalStatus);
        maritalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as probationPeriod: itemText is shown and itemValue goes in the
                // tag, and both are submitted as maritalStatusName and maritalStatus.
                if (controlSwich && maritalStatusList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                    String[] titles = (String[]) maritalStatusList.toArray(new String[maritalStatusList.size()]);
                    String[] values = (String[]) maritalStatusListValue.toArray(new String[maritalStatusListValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            maritalStatus.setText(titles[which]);
                            maritalStatus.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        fertilityStatus = findViewById(R.id.fertilityStatus);
        fertilityStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as fertilityStatusName and the tag as fertilityStatus.
                if (controlSwich && fertilityStatusList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                    String[] titles = (String[]) fertilityStatusList.toArray(new String[fertilityStatusList.size()]);
                    String[] values = (String[]) fertilityStatusValue.toArray(new String[fertilityStatusValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fertilityStatus.setText(titles[which]);
                            fertilityStatus.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        politicalOutlook = findViewById(R.id.politicalOutlook);
        politicalOutlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as politicalOutlookName and the tag as politicalOutlook.
                if (controlSwich && politicalOutlookList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                    String[] titles = (String[]) politicalOutlookList.toArray(new String[politicalOutlookList.size()]);
                    String[] values = (String[]) politicalOutlookValue.toArray(new String[politicalOutlookValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            politicalOutlook.setText(titles[which]);
                            politicalOutlook.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        hducation = findViewById(R.id.hducation);
        hducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field and its keys are all named hducation: the tag goes out as hducation
                // and the text as hducationName.
                if (controlSwich && educationList != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                    String[] titles = (String[]) educationList.toArray(new String[educationList.size()]);
                    String[] values = (String[]) educationValue.toArray(new String[educationValue.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hducation.setText(titles[which]);
                            hducation.setTag(values[which]);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

        culture = findViewById(R.id.culture);
        culture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // culture keeps only its text, sent under the key culture.
                if (cultureList == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
                String[] titles = (String[]) cultureList.toArray(new String[cultureList.size()]);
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

        imgIV01 = findViewById(R.id.imgIV01);
        imgIV02 = findViewById(R.id.imgIV02);
        imgIV03 = findViewById(R.id.imgIV03);
        imgIV04 = findViewById(R.id.imgIV04);
        imgIV05 = findViewById(R.id.imgIV05);
        imgIV06 = findViewById(R.id.imgIV06);
        // In editable mode a tap starts a camera or gallery pick for slot 1. In review mode it
        // opens the stored URL full screen, and an empty slot does nothing. The other five slots
        // repeat this with their own numbers and strings.
        imgIV01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    selectUpload(1);
                } else {
                    if (!img01.equals("")) {
                        ImageGesture.show(EntryActivity.this, img01);
                    }
                }
            }
        });
        imgIV02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    selectUpload(2);
                } else {
                    if (!img02.equals("")) {
                        ImageGesture.show(EntryActivity.this, img02);
                    }
                }
            }
        });
        imgIV03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    selectUpload(3);
                } else {
                    if (!img03.equals("")) {
                        ImageGesture.show(EntryActivity.this, img03);
                    }
                }
            }
        });
        imgIV04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    selectUpload(4);
                } else {
                    if (!img04.equals("")) {
                        ImageGesture.show(EntryActivity.this, img04);
                    }
                }
            }
        });
        imgIV05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    selectUpload(5);
                } else {
                    if (!img05.equals("")) {
                        ImageGesture.show(EntryActivity.this, img05);
                    }
                }
            }
        });
        imgIV06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    selectUpload(6);
                } else {
                    if (!img06.equals("")) {
                        ImageGesture.show(EntryActivity.this, img06);
                    }
                }
            }
        });

        label = findViewById(R.id.label);
        age = findViewById(R.id.age);
        phone = findViewById(R.id.phone);
        quit = findViewById(R.id.quit);
        bankNum = findViewById(R.id.bankNum);
        idNumber = findViewById(R.id.idNumber);

        basic = findViewById(R.id.basic);
        basicline = findViewById(R.id.basicline);
        extend = findViewById(R.id.extend);
        extendline = findViewById(R.id.extendline);
        basicll = findViewById(R.id.basicll);
        extendll = findViewById(R.id.extendll);
        basicArea = findViewById(R.id.basicArea);
        extendArea = findViewById(R.id.extendArea);
        // Shows the basic tab: its title turns blue, its underline shows, and the extend area is
        // removed from layout while the basic area shows.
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
        // Mirror of the basic tab handler, so after any tap exactly one area is visible.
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
        // Pre-fills the entry date with today's date as yyyy-MM-dd; adding zero days leaves c
        // unchanged. c also supplies the starting date of the security date dialog below.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 0);
        entry.setText(dft.format(c.getTime()));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlSwich) {
                    // Only editable forms can change the entry date. The chosen Date is written
                    // back in the same yyyy-MM-dd pattern as the default.
                    DatePickDialog dialog = new DatePickDialog(EntryActivity.this);
                    //设置上下年分限制
                    dialog.setYearLimt(5);
                    //设置标题
                    dialog.setTitle("选择时间");
                    //设置类型
                    dialog.setType(DateType.TYPE_YMD);
                    //设置消息体的显示格式，日期格式
                    dialog.setMessageFormat("yyyy-MM-dd");
                    //设置选择回调
                    dialog.setOnChangeLisener(null);
                    //设置点击确定按钮回调
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            entry.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                        }
                    });
                    dialog.show();
                }
            }
        });
        // The security date can be set in any mode; its dialog opens on the date c held when the
        // screen was created.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
                new DatePickerDialog(EntryActivity.this,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                // DatePicker months start at 0, so one is added, and then month
                                // and day are zero-padded to two digits. For example, month 2 and
                                // day 7 give "-03-07", and month 11 and day 15 give "-12-15",
                                // matching the yyyy-MM-dd text used for entry.
                                int month1 = month + 1;
                                if (String.valueOf(month1).length() == 1) {
                                    if (String.valueOf(dayOfMonth).length() == 1) {
                                        quit.setText(year + "-0" + month1 + "-0" + dayOfMonth);
                                    } else {
                                        quit.setText(year + "-0" + month1 + "-" + dayOfMonth);
                                    }
                                } else {
                                    if (String.valueOf(dayOfMonth).length() == 1) {
                                        quit.setText(year + "-" + month1 + "-0" + dayOfMonth);
                                    } else {
                                        quit.setText(year + "-" + month1 + "-" + dayOfMonth);
                                    }
                                }
                            }
                        },
                        c.get(Calendar.YEAR), // 传入年份
                        c.get(Calendar.MONTH), // 传入月份
                        c.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();
            }
        });

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows its toast and stops: name, age,
                // phone, ID number (empty, then CheckUtil.isLegalId), post, entry date, bank
                // number, then photos 1 to 4. Photos 5 and 6 are optional. A photo check passes
                // only after its upload reported 100 or after setEnable loaded a URL.
                if (label.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "姓名不可为空", Toast.LENGTH_SHORT).show();
                } else if (age.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "年龄不可为空", Toast.LENGTH_SHORT).show();
                } else if (phone.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "电话不可为空", Toast.LENGTH_SHORT).show();
                } else if (idNumber.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "身份证号不可为空", Toast.LENGTH_SHORT).show();
                } else if (!CheckUtil.isLegalId(idNumber.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "身份证号错误", Toast.LENGTH_SHORT).show();
                } else if (postName.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "人员岗位不可为空", Toast.LENGTH_SHORT).show();
                } else if (entry.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "入职日期不可为空", Toast.LENGTH_SHORT).show();
                } else if (bankNum.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "银行卡号不可为空", Toast.LENGTH_SHORT).show();
                } else if (img01.equals("")) {
                    Toast.makeText(getApplicationContext(), "一寸照片不可为空", Toast.LENGTH_SHORT).show();
                } else if (img02.equals("")) {
                    Toast.makeText(getApplicationContext(), "身份证正面不可为空", Toast.LENGTH_SHORT).show();
                } else if (img03.equals("")) {
                    Toast.makeText(getApplicationContext(), "身份证反面不可为空", Toast.LENGTH_SHORT).show();
                } else if (img04.equals("")) {
                    Toast.makeText(getApplicationContext(), "银行卡照片不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog stays up across both requests, and each branch of the
                    // callbacks below hides it.
                    showProgressDialog(EntryActivity.this);
                    // Keys are the form's view ids, so setEnable can later match each stored key
                    // back to its field; coded fields add a ...Name key for the text.
                    ArrayMap<String, Object> formParams = new ArrayMap<>();
                    formParams.put("label", label.getText().toString().trim());//姓名、用户昵称
                    formParams.put("age", age.getText().toString().trim());//年龄
                    formParams.put("phone", phone.getText().toString().trim());//电话
                    formParams.put("idNumber", idNumber.getText().toString().trim());//身份证号码
                    formParams.put("sex", sexFlag);//性别
                    formParams.put("postId", post_id);//岗位id
                    formParams.put("postName", postName.getText().toString().trim());//岗位名称
                    formParams.put("branchName", branchName);//部门名称
                    formParams.put("branchId", branchId);//部门id
                    formParams.put("entryDate", entry.getText().toString().trim());//入职日期
                    formParams.put("insuranceFlag", insuranceFlag);//商险：0 有/1 无
                    formParams.put("securityFlag", securityFlag);//社保：0 有/1 无
                    // entryDate is put a second time with the same value; ArrayMap replaces the
                    // earlier entry, so the form holds one entryDate.
                    formParams.put("entryDate", entry.getText().toString().trim());//入职日期
                    formParams.put("securityDate", quit.getText().toString().trim());//缴纳日期
                    formParams.put("state", state.getText().toString().trim());//社保户
                    formParams.put("probationFlag", probationFlag);//试用期：0是/1否
                    // The tag must already be set by a pick, by getInfo's first-item default or by
                    // setEnable by the time submit reaches here.
                    formParams.put("probationPeriod", probationPeriod.getTag().toString());//试用期期限
                    formParams.put("probationPeriodName", probationPeriod.getText().toString().trim());//期限名称
                    formParams.put("bankNum", bankNum.getText().toString().trim());//银行卡号
                    formParams.put("heights", heights.getText().toString().trim());//身高
                    formParams.put("weights", weights.getText().toString().trim());//体重
                    formParams.put("hobby", hobby.getText().toString().trim());//特长
                    formParams.put("nation", nation.getText().toString().trim());//民族
                    formParams.put("maritalStatus", maritalStatus.getTag().toString());//婚姻状况
                    formParams.put("maritalStatusName", maritalStatus.getText().toString().trim());//婚姻状况名称
                    formParams.put("fertilityStatus", fertilityStatus.getTag().toString());//生育状况
                    formParams.put("fertilityStatusName", fertilityStatus.getText().toString().trim());//生育状况名称
                    formParams.put("politicalOutlook", politicalOutlook.getTag().toString());//政治面貌
                    formParams.put("politicalOutlookName", politicalOutlook.getText().toString().trim());//政治面貌名称
                    //毕业院校、专业、学历、证件信息、职称证件信息、家庭住址、紧急联系人、紧急联系人电话
                    formParams.put("university", university.getText().toString().trim());//毕业院校
                    formParams.put("major", major.getText().toString().trim());//专业
                    formParams.put("hducation", hducation.getTag().toString().trim());//学历id
                    formParams.put("hducationName", hducation.getText().toString().trim());//学历
                    formParams.put("culture", culture.getText().toString().trim());//文化程度
                    formParams.put("certificate", certificate.getText().toString().trim());//证件信息
                    formParams.put("titleCertificate", titleCertificate.getText().toString().trim());//职称证件信息
                    formParams.put("address", address.getText().toString().trim());//家庭住址
                    formParams.put("contacta", contacta.getText().toString().trim());//紧急联系人
                    formParams.put("contactPhonea", contactPhonea.getText().toString().trim());//紧急联系人电话
                    formParams.put("contact2", contact2.getText().toString().trim());//紧急联系人2
                    formParams.put("tel2", tel2.getText().toString().trim());//紧急联系人2电话
                    formParams.put("imgUrl", img01);//用户一寸照片
                    formParams.put("idFrontImg", img02);//证件照片(正面)
                    formParams.put("idBackImg", img03);//证件照片(反面)
                    formParams.put("bankIdImg", img04);//银行卡照片
                    formParams.put("certificateImg", img05);//证件照片
                    formParams.put("titleCertificateImg", img06);//技术证件照
                    // The map becomes one JSON string. That same string is the datas of both the
                    // save call and the process call, and it later comes back to this screen as
                    // jsonFormData.
                    JSONObject ob = new JSONObject(formParams);
                    String datas = ob.toString();
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("datas", datas);
                    // The first request saves the person. Only a "200" code goes on to start the
                    // workflow, so a failed save never opens a process.
                    Okhttp3.postJSON(EntryActivity.this, "/api/org/saveUserAndInf", map, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) {
                            String result = info.getRetDetail();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getString("code").equals("200")) {
                                    // A fresh map, separate from the form map above; the process
                                    // call carries the form only as the datas string.
                                    ArrayMap<String, Object> formParams = new ArrayMap<>();
                                    formParams.clear();
                                    // objUser comes from DefaultFragment. When it is null, the
                                    // saved person gets no process and the dialog just closes with
                                    // no message.
                                    if (DefaultFragment.objUser != null) {
                                        try {
                                            formParams.put("startUserId", DefaultFragment.objUser.getString("id"));
                                            formParams.put("startUserName", DefaultFragment.objUser.getString("label"));
                                            formParams.put("branchId", DefaultFragment.objUser.getString("branchId"));
                                            formParams.put("cause", "");
                                            // TABLE_RZSQD tags the process with this form's table
                                            // type, and cause is sent empty.
                                            formParams.put("tableType", "TABLE_RZSQD");
                                            formParams.put("datas", datas);
                                            formParams.put("clientType", "android");
                                            String url = "/api/process/service/start";
                                            // A returned form (leibie "4") is resubmitted on its
                                            // existing process: the ids from allJSON are added and
                                            // stayhairMatterCompl replaces start. In every other
                                            // case a new process is started.
                                            if (leibie.equals("4")) {
                                                formParams.put("processInstanceId", processInstanceId);
                                                formParams.put("taskId", taskId);
                                                formParams.put("templateId", templateId);
                                                url = "/api/process/service/stayhairMatterCompl";
                                            }
                                            Okhttp3.postJSON(EntryActivity.this, url, formParams, new Callback() {
                                                @Override
                                                public void onSuccess(HttpInfo info) {
                                                    String result = info.getRetDetail();
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // Success clears the static ids before finishing, so
                                                        // the next entry form starts without this post and
                                                        // branch.
                                                        if (jsonObject.getString("code").equals("200")) {
                                                            hideProgressDialog();
                                                            clearData();
                                                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                            finish();
                                                            overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                                                        } else {
                                                            // A non-200 reply from the process call leaves the
                                                            // screen open with the server message, although the
                                                            // person from the first call is already saved.
                                                            hideProgressDialog();
                                                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        hideProgressDialog();
                                                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpInfo info) throws IOException {
                                                    hideProgressDialog();
                                                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            hideProgressDialog();
                                        }
                                    } else {
                                        hideProgressDialog();
                                    }
                                } else {
                                    // A failed save shows the server message and keeps the form so
                                    // it can be corrected and sent again.
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or one without code or msg, is
                                // reported as a network error.
                                e.printStackTrace();
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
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

        //-------------------------------审核-------------------------------
        opinionLL = findViewById(R.id.opinionLL);
        opinionL = findViewById(R.id.opinionL);
        shenheLL = findViewById(R.id.shenheLL);
        opinion = findViewById(R.id.opinion);
        bt01 = findViewById(R.id.bt01);
        bt02 = findViewById(R.id.bt02);
        bt03 = findViewById(R.id.bt03);
        // A "Message" bundle means an existing application; without it the screen stays a blank
        // editable form. Every bundle mode first locks editing and shows the review panel, and the
        // branches below adjust that by leibie.
        Bundle bundle = getIntent().getBundleExtra("Message");
        if (bundle != null) {
            leibie = bundle.getString("leibie");
            processInstanceId = bundle.getString("processInstanceId");
            getProces.setVisibility(View.VISIBLE);
            jsonFormData = bundle.getString("jsonFormData");
            allJSON = bundle.getString("all");
            id = bundle.getString("id");
            controlSwich = false;
            login_btn.setVisibility(View.GONE);
            shenheLL.setVisibility(View.VISIBLE);
            // Returned to the applicant: setEnable(true) fills the form and leaves the fields
            // focusable, and the submit button replaces the review panel. templateId and taskId
            // are kept for the resubmission; if allJSON lacks one, the exception is only logged
            // and that id stays empty.
            if (leibie.equals("4")) {//被退回
                setEnable(true);
                controlSwich = true;
                login_btn.setVisibility(View.VISIBLE);
                shenheLL.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(allJSON);
                    templateId = obj.getString("templateId");
                    taskId = obj.getString("taskId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (leibie.equals("2")) {//我的申请--在办
                // An in-progress application of the current user: read-only, with only bt02
                // possibly visible. It shows as the revoke button when actType is "1", isSuspended
                // is not "1" and isRevoke is not "2", and it is hidden again when flowState is
                // "2". For example, "1", "0", "0", "1" shows it, and a missing key leaves it
                // hidden.
                setEnable(false);
                try {
                    JSONObject obj = new JSONObject(allJSON);
                    bt02.setVisibility(View.GONE);
                    if (obj.getString("actType").equals("1")) {//撤回
                        if (!obj.getString("isSuspended").equals("1") && !obj.getString("isRevoke").equals("2")) {//撤回
                            bt02.setVisibility(View.VISIBLE);
                            bt02.setText("流程撤回");
                        }
                        if (obj.getString("flowState").equals("2")) {
                            bt02.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                opinionL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("3")) {//我的申请--办结或退回

                // Read-only with the whole review panel hidden; only the opinion history from
                // getOpinion remains.
                setEnable(false);
                shenheLL.setVisibility(View.GONE);
                bt01.setVisibility(View.GONE);
                bt02.setVisibility(View.GONE);
                bt03.setVisibility(View.GONE);
            } else if (leibie.equals("1")) {//待批任务详情
                // A task waiting for this approver: read-only, with the three buttons as laid out,
                // and getProcessInfo loads the tasks that bt02 can return to.
                setEnable(false);
                getProcessInfo();
            }
            // Runs for every bundle mode, including values of leibie not matched above.
            getOpinion();
        }
        //-------------------------------审核-------------------------------

        getInfo();

        bt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(0);
            }
        });
        bt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt02 carries two actions and its text decides which one runs; any other text
                // does nothing. The revoke text is set in mode "2".
                if (bt02.getText().toString().equals("流程回退")) {
                    sendWorkFlow(1);
                } else if (bt02.getText().toString().equals("流程撤回")) {
                    sendWorkFlow(3);
                }
            }
        });
        bt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkFlow(2);
            }
        });
    }

    /**
     * Loads the tasks this process can be sent back to. Each item gives taskUserName, taskUserId
     * and taskId, kept at the same index in three lists for the return sheet. An empty list or a
     * non-200 code leaves the lists as they were, null on first load, and then the return button
     * shows nothing.
     */
    private void getProcessInfo() {
        showProgressDialog(this);
        ArrayMap<String, Object> formParams = new ArrayMap<>();
        formParams.clear();
        formParams.put("processInstanceId", processInstanceId);//流程实例Id

        Okhttp3.postJSON(this, "/api/process/service/getProcessInfo", formParams, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        // getString followed by a new JSONArray accepts list whether it arrives as
                        // an array or as a string holding one.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        if (jsonArray.length() > 0) {
                            huituilist = new ArrayList();
                            huituilistUserValue = new ArrayList();
                            huituilistValue = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                huituilist.add(jsonObject1.getString("taskUserName"));
                                huituilistUserValue.add(jsonObject1.getString("taskUserId"));
                                huituilistValue.add(jsonObject1.getString("taskId"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    /**
     * Rebuilds the opinion history. Old rows are removed, then a header is added plus one row per
     * entry showing "handlePeople (examinationName)", handlePeopleTime and the opinion. With an
     * empty list the container is just emptied and its visibility is not changed.
     */
    private void getOpinion() {
        showProgressDialog(this);
        ArrayMap<String, Object> formParams = new ArrayMap<>();
        formParams.clear();
        formParams.put("processInstanceId", processInstanceId);//流程实例Id
        Okhttp3.postJSON(this, "/api/process/service/findHandleOpinion", formParams, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                        opinionLL.removeAllViews();
                        if (jsonArray.length() > 0) {
                            opinionLL.setVisibility(View.VISIBLE);
                            LayoutInflater factory = LayoutInflater.from(EntryActivity.this);
                            // Inflating with a null parent drops the row's own layout params, so
                            // addView applies the container defaults.
                            View view = factory.inflate(R.layout.item_opinion_title, null);
                            opinionLL.addView(view);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                View view1 = factory.inflate(R.layout.item_opinion, null);
                                TextView name = view1.findViewById(R.id.name);
                                TextView time = view1.findViewById(R.id.time);
                                TextView demo = view1.findViewById(R.id.demo);
                                name.setText(jsonObject1.getString("handlePeople") + " (" + jsonObject1.getString("examinationName") + ")");
                                time.setText(jsonObject1.getString("handlePeopleTime"));
                                demo.setText("审批意见：" + jsonObject1.getString("opinion"));
                                opinionLL.addView(view1);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    /**
     * Types 0 and 2 ask for confirmation straight away, type 1 first needs a return target, and
     * type 3 skips the opinion check. An empty opinion stops types 0, 1 and 2 with a toast. For
     * type 1 with huituilist still null, nothing is shown.
     */
    private void sendWorkFlow(int type) {//0 挂起 1 回退 2 完成流程 3 撤回
        if (type != 3 && opinion.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "审核意见不可为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == 1) {
            if (huituilist != null) {
                // Three parallel arrays from getProcessInfo; the sheet item at index i stores
                // taskIds[i] and userIds[i] as the return target before the confirmation opens.
                String[] titles = (String[]) huituilist.toArray(new String[huituilist.size()]);
                String[] taskIds = (String[]) huituilistValue.toArray(new String[huituilistValue.size()]);
                String[] userIds = (String[]) huituilistUserValue.toArray(new String[huituilistUserValue.size()]);
                ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
                for (int i = 0; i < titles.length; i++) {
                    // finalI copies the loop index for the listener, whose own which argument is
                    // not used.
                    final int finalI = i;
                    dialog.addSheetItem(titles[i], ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    rejectTaskId = taskIds[finalI];
                                    rejectUserId = userIds[finalI];
                                    setAlert(type);
                                }
                            });
                }
                dialog.show();
            }
        } else {
            setAlert(type);
        }

    }

    /**
     * Confirms before any workflow request: cancel only closes the dialog, and confirm calls
     * sendPost with the same type.
     */
    private void setAlert(int type) {
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPost(type);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Builds the request for the chosen type from allJSON, the task record, and from
     * DefaultFragment.objUser, then posts it. If a needed key is missing, the JSONException hides
     * the dialog and returns before anything is sent, with no message shown.
     */
    private void sendPost(int type) {
        showProgressDialog(this);
        ArrayMap<String, Object> formParams = new ArrayMap<>();
        formParams.clear();
        String url = "";
        try {
            JSONObject obj = new JSONObject(allJSON);
            // Type 0 goes to hangUp with the opinion, the task ids and the record id.
            if (type == 0) {
                formParams.put("processInstanceId", processInstanceId);
                formParams.put("templateId", obj.getString("templateId"));
                formParams.put("opinion", opinion.getText().toString());//审核意见
                formParams.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                formParams.put("handlePeople", DefaultFragment.objUser.getString("label"));
                formParams.put("yesOrNo", "1");
                formParams.put("taskName", obj.getString("taskName"));
                formParams.put("taskId", obj.getString("taskId"));
                formParams.put("id", id);
                url = "/api/process/service/hangUp";
            } else if (type == 1) {
                formParams.put("piId", obj.getString("processInstanceId"));
                formParams.put("userId", DefaultFragment.objUser.getString("id"));
                formParams.put("taskId", obj.getString("taskId"));
                formParams.put("type", "reject");
                formParams.put("rejectUserId", rejectUserId);
                formParams.put("rejectTaskId", rejectTaskId);
                formParams.put("opinion", opinion.getText().toString());//审核意见
                formParams.put("processInstanceId", obj.getString("processInstanceId"));
                formParams.put("processDefinitionId", obj.getString("processDefinitionId"));
                formParams.put("cause", obj.getString("cause"));
                formParams.put("title", obj.getString("processName"));
                formParams.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                formParams.put("handlePeople", DefaultFragment.objUser.getString("label"));
                formParams.put("yesOrNo", "1");
                formParams.put("createTime", obj.getString("createTime"));
                formParams.put("startUser", obj.getString("startUserId"));
                formParams.put("startUserName", obj.getString("startUserName"));
                formParams.put("taskName", obj.getString("taskName"));
                // taskId was already put above with the same value; the map keeps one entry.
                formParams.put("taskId", obj.getString("taskId"));
                url = "/api/process/service/RevokeRejectJump";
            } else if (type == 2) {
                formParams.put("templateId", obj.getString("templateId"));
                formParams.put("opinion", opinion.getText().toString());//审核意见
                formParams.put("processInstanceId", obj.getString("processInstanceId"));
                formParams.put("processDefinitionId", obj.getString("processDefinitionId"));
                formParams.put("cause", obj.getString("cause"));
                formParams.put("title", obj.getString("processName"));
                formParams.put("handlePeopleId", DefaultFragment.objUser.getString("id"));
                formParams.put("handlePeople", DefaultFragment.objUser.getString("label"));
                formParams.put("yesOrNo", "1");
                formParams.put("createTime", obj.getString("createTime"));
                formParams.put("startUser", obj.getString("startUserId"));
                formParams.put("startUserName", obj.getString("startUserName"));
                formParams.put("taskName", obj.getString("taskName"));
                formParams.put("taskId", obj.getString("taskId"));
                formParams.put("id", id);
                formParams.put("dept", DefaultFragment.objUser.getString("plabel"));
                formParams.put("postName", DefaultFragment.objUser.getString("blabel"));
                formParams.put("user", DefaultFragment.objUser.getString("label"));
                url = "/api/process/service/complete";
            } else if (type == 3) {
                formParams.put("piId", obj.getString("processInstanceId"));
                formParams.put("userId", DefaultFragment.objUser.getString("id"));
                formParams.put("taskId", obj.getString("taskId"));
                formParams.put("type", "revoke");
                url = "/api/process/service/RevokeRejectJump";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
            return;
        }
        // On "200" the screen closes; otherwise the server message is shown and the screen stays
        // open.
        Okhttp3.postJSON(this, url, formParams, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

        // For every type except completion, the stored form is also posted to delUserByPhone at
        // once, without waiting for the action above, and both callbacks ignore the outcome.
        if (type != 2) {
            ArrayMap<String, Object> formParams1 = new ArrayMap<>();
            formParams1.put("datas", jsonFormData);
            Okhttp3.postJSON(EntryActivity.this, "/api/org/delUserByPhone", formParams1, new Callback() {
                @Override
                public void onSuccess(HttpInfo info) {

                }

                @Override
                public void onFailure(HttpInfo info) throws IOException {

                }
            });
        }

    }

    /**
     * Fills the form from jsonFormData and makes each matched field focusable only when editable is
     * true. It also loads stored photos into their slots, sets sexFlag, the entry and security dates
     * and the three flags, and when editable restores post_id, branchId and branchName for the
     * resubmission.
     */
    private void setEnable(boolean editable) {
        // If jsonFormData does not parse, nothing is filled and the fields stay as laid out.
        try {
            JSONObject obj = new JSONObject(jsonFormData);
            Iterator iterator = obj.keys();
            while (iterator.hasNext()) {
                try {
                    // Each key is tried on its own, so a failure on one key is logged and the loop
                    // goes on.
                    String key = (String) iterator.next();
                    String value = obj.getString(key);
                    try {
                        // 表单字段名与控件 id 同名
                        int resId = getResources().getIdentifier(key, "id", "com.renbevel.erp");
                        EditText editText;
                        editText = findViewById(resId);
                        // Coded fields show their ...Name text and keep the stored code as the
                        // tag, just as a picker would, so a resubmission sends both again
                        // unchanged.
                        if (key.equals("maritalStatus")) {
                            editText.setText(obj.getString("maritalStatusName"));
                            editText.setTag(value);
                        } else if (key.equals("fertilityStatus")) {
                            editText.setText(obj.getString("fertilityStatusName"));
                            editText.setTag(value);
                        } else if (key.equals("hducation")) {
                            editText.setText(obj.getString("hducationName"));
                            editText.setTag(value);
                        } else if (key.equals("politicalOutlook")) {
                            editText.setText(obj.getString("politicalOutlookName"));
                            editText.setTag(value);
                        } else if (key.equals("probationPeriod")) {
                            editText.setText(obj.getString("probationPeriodName"));
                            editText.setTag(value);
                        } else {
                            editText.setText(value);
                        }
                        // Unfocusable fields cannot be typed into but still receive clicks; the
                        // coded pickers rely on controlSwich to refuse those. Read-only fields
                        // also get the text_color background.
                        editText.setFocusable(editable);
                        if(!editable){
                            editText.setBackgroundResource(R.color.text_color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each photo key must exist: a missing one throws to the outer catch and skips the
            // slots, sex, dates and flags after it. Non-empty URLs are shown with Glide and
            // stored, so they pass the submit checks and open on tap in review mode.
            if (!obj.getString("imgUrl").equals("")) {
                Glide.with(EntryActivity.this).load(obj.getString("imgUrl")).into(imgIV01);
                img01=obj.getString("imgUrl");
            }
            if (!obj.getString("idFrontImg").equals("")) {
                Glide.with(EntryActivity.this).load(obj.getString("idFrontImg")).into(imgIV02);
                img02=obj.getString("idFrontImg");
            }
            if (!obj.getString("idBackImg").equals("")) {
                Glide.with(EntryActivity.this).load(obj.getString("idBackImg")).into(imgIV03);
                img03=obj.getString("idBackImg");
            }
            if (!obj.getString("bankIdImg").equals("")) {
                Glide.with(EntryActivity.this).load(obj.getString("bankIdImg")).into(imgIV04);
                img04=obj.getString("bankIdImg");
            }
            if (!obj.getString("certificateImg").equals("")) {
                Glide.with(EntryActivity.this).load(obj.getString("certificateImg")).into(imgIV05);
                img05=obj.getString("certificateImg");
            }
            if (!obj.getString("titleCertificateImg").equals("")) {
                Glide.with(EntryActivity.this).load(obj.getString("titleCertificateImg")).into(imgIV06);
                img06=obj.getString("titleCertificateImg");
            }
            // sexFlag is set before the check, so the value holds even when controlSwich makes the
            // listener ignore the change. A value other than the two texts checks neither button.
            sexFlag = obj.getString("sex");
            if (sexFlag.equals("男")) {
                sex_yes.setChecked(true);
            } else if (sexFlag.equals("女")) {
                sex_no.setChecked(true);
            }
            if(!editable){
                sex_yes.setEnabled(false);
                sex_no.setEnabled(false);
            }
            // These keys are shown in views of other names, so the loop above skips them. Checking a
            // no button runs its group's listener, which sets the flag.
            entry.setText(obj.getString("entryDate"));
            quit.setText(obj.getString("securityDate"));
            // A flag of "0" calls setChecked(false) on the no button, which checks nothing, so the
            // yes state and the flag keep their earlier values. With probationFlag "1", the
            // listener also replaces the period text from the loop with "0" and hides its row.
            shangxian_no.setChecked(obj.getString("insuranceFlag").equals("1"));
            shebao_no.setChecked(obj.getString("securityFlag").equals("1"));
            shiyong_no.setChecked(obj.getString("probationFlag").equals("1"));
            // A returned form is resubmitted under the post it was filed with until another is
            // picked, so the statics the picker would set are restored here.
            if (editable) {
                post_id = obj.getString("postId");
                branchId = obj.getString("branchId");
                branchName = obj.getString("branchName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers camera or gallery for photo slot (1 to 6), then re-encodes the chosen image and
     * uploads it.
     */
    private void selectUpload(int slot) {
        // In the sheet, which equal to 1 asks for storage and camera under code 10001, leading to
        // takePhoto. Any other value asks for storage alone under 10002, leading to selectPhoto. A
        // refusal of either leads to showDialog.
        String[] items = {"拍照", "从相册中选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < items.length; i++) {
            dialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == 1) {
                                PermissionGen.with(EntryActivity.this).addRequestCode(10001).permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA).request();
                            } else {
                                PermissionGen.needPermission(EntryActivity.this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        }
                    });
        }
        dialog.show();
        // Created right after the sheet appears and before any permission result, so takePhoto or
        // selectPhoto acts on the picker holding this slot's callback.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                //填充操作
                try {
                    String path = getRealFilePath(EntryActivity.this, outputUri);
                    // slot is captured from selectUpload and sends both the preview and
                    // the later URL to the same slot, 1 to 6.
                    if (slot == 1) {
                        Glide.with(EntryActivity.this).load(outputUri).into(imgIV01);
                    } else if (slot == 2) {
                        Glide.with(EntryActivity.this).load(outputUri).into(imgIV02);
                    } else if (slot == 3) {
                        Glide.with(EntryActivity.this).load(outputUri).into(imgIV03);
                    } else if (slot == 4) {
                        Glide.with(EntryActivity.this).load(outputUri).into(imgIV04);
                    } else if (slot == 5) {
                        Glide.with(EntryActivity.this).load(outputUri).into(imgIV05);
                    } else if (slot == 6) {
                        Glide.with(EntryActivity.this).load(outputUri).into(imgIV06);
                    }
                    // A new OssService is set up for each picked image.
                    OssService ossService = new OssService(EntryActivity.this);
                    ossService.initOSSClient();
                    // This keeps the text after the last slash: "/x/y/abc.jpg" gives "abc.jpg". A
                    // null path from getRealFilePath throws here, and the catch drops the upload
                    // for this pick while the preview stays and tells the user.
                    final String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                    // bitmapToString rewrites the file at path as a smaller JPEG and returns the
                    // same path, so the upload reads the compressed file under its original name.
                    ossService.beginupload(EntryActivity.this, filename, bitmapToString(path));
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onProgressCallback(double progress) {
                            // Only the exact value 100 records the URL, which is the imgUrl string
                            // resource followed by the file name. Until then the slot keeps its
                            // earlier value, so a submit made during the upload is judged on the
                            // old one. Two images with the same file name map to the same URL.
                            if (progress == 100) {
                                if (slot == 1) {
                                    img01 = getResources().getString(R.string.imgUrl) + filename;
                                } else if (slot == 2) {
                                    img02 = getResources().getString(R.string.imgUrl) + filename;
                                } else if (slot == 3) {
                                    img03 = getResources().getString(R.string.imgUrl) + filename;
                                } else if (slot == 4) {
                                    img04 = getResources().getString(R.string.imgUrl) + filename;
                                } else if (slot == 5) {
                                    img05 = getResources().getString(R.string.imgUrl) + filename;
                                } else if (slot == 6) {
                                    img06 = getResources().getString(R.string.imgUrl) + filename;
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
     * Downsamples with getSmallBitmap, overwrites the source file with a JPEG at quality 40 and
     * returns the unchanged path. An IOException is only logged and the path is still returned. A
     * null bitmap throws out of here, which in selectUpload ends in the failure toast.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);//压缩方法见下
        File f = new File(filePath);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 40, out);//这里我将压缩比设置为40
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    private String getRealFilePath(final Context context, final Uri uri) {

        if (null == uri)

            return null;

        final String scheme = uri.getScheme();

        String data = null;

        if (scheme == null)

            data = uri.getPath();

        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {

            data = uri.getPath();

        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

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
     * Two decodes: the first, with inJustDecodeBounds, reads only width and height, and the second
     * decodes pixels with the computed sample size.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        //首先设置inJustDecodeBounds为true
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        //新设置InJustDecodeBounds为false
        options.inJustDecodeBounds = false;
        // Integer division: a 4000 by 3000 image gives 5, which the decoder rounds down to the
        // power of two 4, giving 1000 by 750. A longer side under 800 gives 0, which is treated as
        // 1, so small images keep full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 800;
        // The sample size of the longer side over 800 returns the bitmap with that side under
        // 1600 px, or null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * PermissionGen calls this when code 10001 is granted, opening the camera through the picker
     * made in selectUpload.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    /**
     * Called when code 10002 is granted, opening the gallery through the same picker.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * Refusal of either request code shows the same settings prompt.
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    /**
     * Forwards the result so PermissionGen can call the annotated success or fail method for the
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Camera and gallery results are handed to the current picker; before the first selectUpload
     * no picker exists yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Settings opens this app's details page through a package Uri built from getPackageName(),
     * and cancel only closes the dialog.
     */
    public void showDialog() {
        new com.renbevel.erp.util.AlertDialog(this, 0, "").builder().setTitle("提示")
                .setMsg("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Fetches several dictionary groups in one request and rebuilds each list from scratch. Groups
     * are read in a fixed order, so a missing or malformed group throws and leaves every later
     * list unset from this response. branch and post are requested but not read here.
     */
    public void getInfo() {
        showProgressDialog(this);
        ArrayMap<String, Object> formParams = new ArrayMap<>();
        formParams.clear();
        formParams.put("groupChars", "branch,post,socialsecurity,probation,nation,maritalStatus,fertilityStatus,politicalOutlook,education,culture");
        Okhttp3.postJSON(this, "/api/msg/findDdItmeByChars", formParams, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        // socialsecurity items feed the state picker, which keeps only itemText.
                        JSONArray jsonArray = new JSONArray(jsonObject1.getString("socialsecurity"));
                        incumbencyList = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            incumbencyList.add(item.getString("itemText"));
                            // leibie == "" compares references and holds while leibie is still its
                            // initial literal, that is when no bundle set it. With controlSwich
                            // also true, the first item becomes the default on a new form, while a
                            // returned form keeps what setEnable filled in.
                            if (leibie == "" && i == 0 && controlSwich) {
                                state.setText(item.getString("itemText"));
                            }
                        }
                        JSONArray probationItems = new JSONArray(jsonObject1.getString("probation"));
                        probationList = new ArrayList();
                        probationValue = new ArrayList();
                        for (int i = 0; i < probationItems.length(); i++) {
                            JSONObject item = probationItems.getJSONObject(i);
                            probationList.add(item.getString("itemText"));
                            probationValue.add(item.getString("itemValue"));
                            // The default period sets both text and tag, so submit's getTag() has
                            // a value even if the user never opens the picker.
                            if (leibie == "" && i == 0 && controlSwich) {
                                probationPeriod.setText(item.getString("itemText"));
                                probationPeriod.setTag(item.getString("itemValue"));
                            }
                        }
                        // Nation keeps only text; its first item is the default on a new form.
                        JSONArray nationItems = new JSONArray(jsonObject1.getString("nation"));
                        nationList = new ArrayList();
                        for (int i = 0; i < nationItems.length(); i++) {
                            JSONObject item = nationItems.getJSONObject(i);
                            nationList.add(item.getString("itemText"));
                            if (leibie == "" && i == 0 && controlSwich) {
                                nation.setText(item.getString("itemText"));
                            }
                        }
                        // Marital status fills two lists, titles from itemText and values from
                        // itemValue, at the same index.
                        JSONArray maritalStatusItems = new JSONArray(jsonObject1.getString("maritalStatus"));
                        maritalStatusList = new ArrayList();
                        maritalStatusListValue = new ArrayList();
                        for (int i = 0; i < maritalStatusItems.length(); i++) {
                            JSONObject item = maritalStatusItems.getJSONObject(i);
                            maritalStatusList.add(item.getString("itemText"));
                            maritalStatusListValue.add(item.getString("itemValue"));
                            if (leibie == "" && i == 0 && controlSwich) {
                                maritalStatus.setText(item.getString("itemText"));
                                maritalStatus.setTag(item.getString("itemValue"));
                            }
                        }
                        // Fertility status follows the same text, value and tag pattern.
                        JSONArray fertilityStatusItems = new JSONArray(jsonObject1.getString("fertilityStatus"));
                        fertilityStatusList = new ArrayList();
                        fertilityStatusValue = new ArrayList();
                        for (int i = 0; i < fertilityStatusItems.length(); i++) {
                            JSONObject item = fertilityStatusItems.getJSONObject(i);
                            fertilityStatusList.add(item.getString("itemText"));
                            fertilityStatusValue.add(item.getString("itemValue"));
                            if (leibie == "" && i == 0 && controlSwich) {
                                fertilityStatus.setText(item.getString("itemText"));
                                fertilityStatus.setTag(item.getString("itemValue"));
                            }
                        }
                        // Political outlook follows the same pattern.
                        JSONArray politicalOutlookItems = new JSONArray(jsonObject1.getString("politicalOutlook"));
                        politicalOutlookList = new ArrayList();
                        politicalOutlookValue = new ArrayList();
                        for (int i = 0; i < politicalOutlookItems.length(); i++) {
                            JSONObject item = politicalOutlookItems.getJSONObject(i);
                            politicalOutlookList.add(item.getString("itemText"));
                            politicalOutlookValue.add(item.getString("itemValue"));
                            if (leibie == "" && i == 0 && controlSwich) {
                                politicalOutlook.setText(item.getString("itemText"));
                                politicalOutlook.setTag(item.getString("itemValue"));
                            }
                        }
                        // Education fills the hducation picker's lists and its default text and
                        // tag.
                        JSONArray educationItems = new JSONArray(jsonObject1.getString("education"));
                        educationList = new ArrayList();
                        educationValue = new ArrayList();
                        for (int i = 0; i < educationItems.length(); i++) {
                            JSONObject item = educationItems.getJSONObject(i);
                            educationList.add(item.getString("itemText"));
                            educationValue.add(item.getString("itemValue"));
                            if (leibie == "" && i == 0 && controlSwich) {
                                hducation.setText(item.getString("itemText"));
                                hducation.setTag(item.getString("itemValue"));
                            }
                        }
                        // Culture keeps only text, like nation and state.
                        JSONArray cultureItems = new JSONArray(jsonObject1.getString("culture"));
                        cultureList = new ArrayList();
                        for (int i = 0; i < cultureItems.length(); i++) {
                            JSONObject item = cultureItems.getJSONObject(i);
                            cultureList.add(item.getString("itemText"));
                            if (leibie == "" && i == 0 && controlSwich) {
                                culture.setText(item.getString("itemText"));
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    /**
     * The system back path does what the back arrow does: the statics are cleared and the slide
     * animation is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearData();
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * 清除数据
     */
    public void clearData() {

        // Resets only the static post and branch ids and MainActivity.sqType;
        // MainActivity.pageName and the instance fields keep their values.
        post_id = "";
        branchId = "";
        branchName = "";
        MainActivity.sqType = "";
    }

}

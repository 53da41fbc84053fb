/*
 * Lets the user edit an existing proposal, grade its benefit amounts, attach up to five photos and
 * post it back as a workflow submission. onCreate builds the views, then getUpdateData fetches the
 * record for QueryActivity.id and copies it into the inputs, whose text watchers recompute the
 * grades. Listeners keep mirror fields such as isCompleted, orgID, flag, ybyx and wlyx in step
 * with the screen, and onActivityResult stores a chosen image in the slot named by flag. After
 * confirmation through Tips, postSubmitData validates and assembles the payload and submitData
 * uploads it. From Android 6.0 the storage write permission is also requested.
 */
package com.talveren.tian.proposal.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.tian.R;
import com.talveren.tian.proposal.utils.AllConstant;
import com.talveren.tian.proposal.utils.CheckNetwork;
import com.talveren.tian.proposal.utils.ImageUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields shared by the UI listeners, the OkHttp callbacks and
 * postSubmitData, so the order in which the user and the server response touch the form decides
 * what is finally sent.
 */
public class UpdateProposalActivity extends AppCompatActivity {
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    public static int isLogOut = 0;
    /**
     * Holds only the go-to-settings dialog, so that returning from the settings page (request code
     * 123) can dismiss it once the permission has been granted.
     */
    private AlertDialog dialog;
    private TextView mTxtTitle;
    private Button mBtnSubmit;
    private RelativeLayout mInfo;
    private TextView mTips;
    private TextView mwxTips;
    private LinearLayout mLLtjdw;
    private String[] items = {"选择本地图片", "拍照"};

    private Spinner mSpinnerTarszkshcj = null;
    private EditText mtxtViewtargh = null;
    private EditText mEditTextpropulsionPeople = null;
    private Spinner mSpinnerPropulsionUnit = null;
    private ImageView mImageViewybyxxyfjtj = null;
    private EditText mEdiTxtybyxxyje = null;
    private TextView mTxtViewybyxxypj = null;
    private EditText mEdiTxtwljylyxxyms = null;
    private ImageView mImageViewwljylyxxyfjtj = null;
    private EditText mEdiTxtwljylyxxyje = null;
    private TextView mTxtViewwljylyxxypj = null;
    private EditText mEdiTxtybyxxyms = null;
    private EditText mEdiTxtwxxyms = null;
    private ImageView mImageViewwxxydfjtj = null;
    private Spinner mSpinnerWxxypj = null;
    private Spinner mSpinnerSslddw = null;
    private RadioButton radioBtnFinished = null;
    private RadioButton radioBtnNoFinished = null;
    private RadioGroup mRadioGroup = null;
    private LinearLayout llHind = null;
    private EditText mEdiTxttamc = null;
    private EditText mEdiTxtgsqxz = null;
    private ImageView mImageViewgsqxzfjzc = null;
    private EditText mEdiTxtgsjy = null;
    private ImageView mImageViewgsjyfjzc = null;
    private EditText mEdiTxtgshyjhg = null;
    private TextView mFinalLevel;
    private RelativeLayout rlTipsLayout = null;
    private ArrayAdapter<String> adapter = null;
    private EditText mhqryEditText = null;
    private CheckBox mCheckBoxGraduates = null;
    private CheckBox mCheckBox = null;
    private EditText mEtxtDaili = null;

    // 各附件图片的字节数据
    private byte[] by1 = null;
    /**
     * Each of by1 to by5 stays null until an image is attached through the matching flag value 1
     * to 5; postSubmitData sends only the non-null arrays, and a later pick for the same slot
     * replaces the earlier bytes.
     */
    private byte[] by2 = null;
    private byte[] by3 = null;
    private byte[] by4 = null;
    private byte[] by5 = null;

    /**
     * Raw body of the last getUpdateData response, written on OkHttp's callback thread.
     */
    public String htmlStr;
    /**
     * Kept as the text "true" or "false" because it is sent as-is; the radio group listener and
     * getUpdateData set it, and postSubmitData uses it to decide whether the propulsion unit or
     * the implementing unit is required.
     */
    private String isCompleted = "false";

    /**
     * Empty until the section spinner reports a selection; postSubmitData treats empty as missing
     * only when LoginActivity.listSection has entries.
     */
    private String tarszkshcjString = "";
    private String targhString = "";
    private String propulsionPeopleString = "";
    private String propulsionUnitString = "";
    private String wxxypjString = "";
    /**
     * Set from the implementing-unit spinner, but the payload carries orgID for that unit rather
     * than this name.
     */
    private String sslddwString = "无";
    /**
     * Starts empty rather than "false", so while the box has never been toggled postSubmitData
     * leaves this key out of the payload entirely.
     */
    private String graduatesString = "";
    /**
     * Starts as "false", so its key is always present in the payload whether or not the box was
     * touched.
     */
    private String checkboxString = "false";
    /**
     * Content type of the request body built in submitData.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    int tip = 0;
    private int type = 0;

    // 拍照，选择照片标志
    private int flag = 0;
    /**
     * Choices for the intangible grade; "无" is not in getPoint's table, so it scores 1 like an
     * empty grade, below "鼓励奖" at 2 and "I" at 3.
     */
    private String[] wxxypjArrayStrings = {"无", "鼓励奖", "I"};
    /**
     * Last parsed general and material amounts; the text watchers rewrite them on every change,
     * with empty text counting as 0, and the material grade is always computed on their sum.
     */
    private long ybyx = 0;
    private long wlyx = 0;
    /**
     * Newline-separated validation messages built by postSubmitData; any non-blank content blocks
     * the upload. Both Tips buttons clear it, so each submit attempt starts from empty.
     */
    private String mIsNull = "";
    private String mIsNull2 = "";
    /**
     * Department IDs taken from LoginActivity.departmentIDArray at the position the spinner
     * reported, which relies on that array lining up entry for entry with departmentNameArray.
     * Empty means no selection has been reported yet.
     */
    private String orgID = "";
    private String tuijinorgID = "";
    /**
     * Last grade text returned by getYBYX and getWLYX; those methods store into these fields as a
     * side effect, and the intangible-grade spinner reads them without recomputing.
     */
    String levelYBYX = "";
    String levelWLYX = "";
    /**
     * getPoint writes its result into point; the three other fields hold the scores compared when
     * the final grade is chosen.
     */
    int point;
    int pointYBYX;
    int pointWLYX;
    int pointWX;

    private Spinner mSpinnerShengming = null;
    private String shengmingString;
    /**
     * The leading empty entry is the default selection; while it is selected and a general amount
     * above 0 exists, postSubmitData reports a missing data source.
     */
    private String[] Shengming = {
            "",
            "工艺部",
            "财务部",
            "人力部",
            "动力部",
            "经营部"
    };
    private CheckBox mCheckBoxShengming = null;
    /**
     * Statement checkbox mirror; it must be "true" only when ybyx is above 0.
     */
    private String shengmingCheckBoxString = "false";
    private LinearLayout llShengming;

    /**
     * initView must run first, because getUpdateData's callback writes into the views it looks up.
     * The fetch is asynchronous, so the form appears empty and is filled when the response
     * arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateproposal);
        initView();
        getUpdateData(AllConstant.UPDATEPROPOSAL + QueryActivity.id);
        //检测版本号是否大于6.0.以后则需要进行运行权限的申请。
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only the first entry of permissions is checked; below Android 6.0 permissions are
            // granted at install, so no runtime prompt is needed there.
            int i = ContextCompat.checkSelfPermission(this, permissions[0]);
            if(i != PackageManager.PERMISSION_GRANTED)
            {
                //提示用户申请存储权限
                showDialogTipUserRequestPermission();
            }
        }
    }

    public void onBackPressed() {
        // Closes the screen without confirmation, dropping typed edits and attached images.
        finish();
    }

    private void initView() {
        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtTitle.setText("提交提案");
        Button mBtnOption = findViewById(R.id.btn_option);
        // The generic option button of the shared title bar has no use on this screen.
        mBtnOption.setVisibility(View.GONE);
        mBtnSubmit = findViewById(R.id.btnSubmit);
        // 字符串控件初始化
        mEdiTxtybyxxyms = findViewById(R.id.editTxtybyxxyms);
        mCheckBoxGraduates = findViewById(R.id.checkBoxGraduatesChose);
        mCheckBox = findViewById(R.id.checkBox);

        mSpinnerShengming = findViewById(R.id.spinnerShengming);
        mCheckBoxShengming = findViewById(R.id.checkBoxShengming);
        llShengming = findViewById(R.id.llShengming);

        mInfo = findViewById(R.id.info);
        // 监听方法
        mCheckBoxGraduates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    graduatesString = "true";
                } else {
                    graduatesString = "false";
                }
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkboxString = "true";
                } else {
                    checkboxString = "false";
                }
            }
        });

        mCheckBoxShengming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shengmingCheckBoxString = "true";
                } else {
                    shengmingCheckBoxString = "false";
                }
            }
        });

        //会签人员
        mhqryEditText = findViewById(R.id.ediTxthqry);
        //提案人所在科室或车间
        mSpinnerTarszkshcj = findViewById(R.id.SpinnerTarszkshcj);
        ArrayAdapter<String> adapterTarszkshcj = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LoginActivity.sectionNameArray);
        adapterTarszkshcj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTarszkshcj.setAdapter(adapterTarszkshcj);
        mSpinnerTarszkshcj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The display text of the selection, not an ID, is what postSubmitData sends for
                // the section.
                tarszkshcjString = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //提案人工号
        mtxtViewtargh = findViewById(R.id.txtViewtargh);
        // 员工存在,并且不为空时;
        if ((!LoginActivity.EmpID.trim().equals("null")) && (!LoginActivity.EmpID.trim().equals(null)) && (LoginActivity.EmpID.trim().length() != 0)) {
            // With a usable EmpID the number is filled in and the field hidden, and postSubmitData
            // sends LoginActivity.EmpID directly. Otherwise the field is shown, focused and left
            // empty for manual entry, and leaving it empty becomes a validation message.
            mtxtViewtargh.setText(LoginActivity.EmpID);
            mtxtViewtargh.setVisibility(View.GONE);
        } else {
            mtxtViewtargh.setText("");
            mtxtViewtargh.setFocusableInTouchMode(true);
            mtxtViewtargh.setFocusable(true);
            mtxtViewtargh.requestFocus();

            mtxtViewtargh.setVisibility(View.VISIBLE);
            mtxtViewtargh.setHint("请输入工号");
        }
        //推荐推进人
        mEditTextpropulsionPeople = findViewById(R.id.editTxtPropulsionPeopleNumber);
        mSpinnerPropulsionUnit = findViewById(R.id.spinnerPropulsionunit);
        ArrayAdapter<String> adapterPropulsionUnit = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                LoginActivity.departmentNameArray);
        adapterPropulsionUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPropulsionUnit.setAdapter(adapterPropulsionUnit);
        mSpinnerPropulsionUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                propulsionUnitString = parent.getItemAtPosition(position).toString();
                // The same position indexes departmentIDArray, so the ID sent as propulsion unit
                // belongs to the name the user sees.
                tuijinorgID = LoginActivity.departmentIDArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> shengmingAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Shengming);
        shengmingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerShengming.setAdapter(shengmingAdapter);

        //监听方法
        mSpinnerShengming.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // shengmingString stays null until this listener has run at least once;
                // postSubmitData reads it only when ybyx is above 0.
                shengmingString = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //最终评级
        mFinalLevel = findViewById(R.id.finalLevel);
        //一般有形效益
        mImageViewybyxxyfjtj = findViewById(R.id.imageViewybyxxyfjtj);
        //监听方法
        mImageViewybyxxyfjtj.setOnClickListener(photoListener1);
        //一般有形效益
        mEdiTxtybyxxyje = findViewById(R.id.editTxtybyxxyje);

        //注册监听文本款改变
        mEdiTxtybyxxyje.addTextChangedListener(mTextWatcher1);
        // mTextWatcher1 writes its computed grade into this label.
        mTxtViewybyxxypj = findViewById(R.id.txtViewybyxxypj);
        //物料节约类有形效益
        mEdiTxtwljylyxxyms = findViewById(R.id.editTxtwljylyxxyms);
        mImageViewwljylyxxyfjtj = findViewById(R.id.imageViewwljylyxxyfjtj);

        mEdiTxtwljylyxxyje = findViewById(R.id.wljylyxxyje);
        //注册監聽文本改變
        mEdiTxtwljylyxxyje.addTextChangedListener(mTextWatcher2);
        // mTextWatcher2 writes the grade of the material amount plus ybyx into this label.
        mTxtViewwljylyxxypj = findViewById(R.id.txtViewwljylyxxypj);

        mImageViewwljylyxxyfjtj.setOnClickListener(photoListener2);

        mEdiTxtwxxyms = findViewById(R.id.editTxtwxxyms);

        mImageViewwxxydfjtj = findViewById(R.id.imageViewwxxydfjtj);

        mImageViewwxxydfjtj.setOnClickListener(photoListener3);

        mSpinnerWxxypj = findViewById(R.id.spinnerWxxydpj);

        mTips = findViewById(R.id.tips);

        mwxTips = findViewById(R.id.wxtips);
        mLLtjdw = findViewById(R.id.lltjdw);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wxxypjArrayStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerWxxypj.setAdapter(adapter);
        mSpinnerWxxypj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                wxxypjString = parent.getItemAtPosition(position).toString();
                pointYBYX = getPoint(levelYBYX);
                pointWLYX = getPoint(levelWLYX);
                pointWX = getPoint(wxxypjString);
                if ((pointYBYX >= pointWLYX) && (pointYBYX >= pointWX)) {
                    mFinalLevel.setText(levelYBYX);
                } else if ((pointWLYX >= pointYBYX) && (pointWLYX >= pointWX)) {
                    mFinalLevel.setText(levelWLYX);
                } else {
                    mFinalLevel.setText(wxxypjString);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mEdiTxttamc = findViewById(R.id.editTxttamc);

        mEdiTxtgsqxz = findViewById(R.id.editTxtgsqxz);
        //代理人
        mEtxtDaili = findViewById(R.id.eTxtDaili);

        mImageViewgsqxzfjzc = findViewById(R.id.imageViewgsqtgfjzc);

        mEdiTxtgsjy = findViewById(R.id.editTxtgsjy);

        mImageViewgsjyfjzc = findViewById(R.id.imageViewgsjyzc);

        mEdiTxtgshyjhg = findViewById(R.id.editTxtgshyjhg);

        // 改善前现状附件监听
        mImageViewgsqxzfjzc.setOnClickListener(photoListener4);

        // 改善建议附件监听
        mImageViewgsjyfjzc.setOnClickListener(photoListener5);

        radioBtnNoFinished = findViewById(R.id.rBtnNoFinished);
        radioBtnFinished = findViewById(R.id.rBtnFinished);
        mRadioGroup = findViewById(R.id.radGrp);
        llHind = findViewById(R.id.llHind);
        // Switches the form between its completed and not-completed layouts and sets isCompleted.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroupListener());
        mSpinnerSslddw = findViewById(R.id.spinnerSslddw);
        ArrayAdapter<String> adapterSslddw = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                LoginActivity.departmentNameArray);
        adapterSslddw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSslddw.setAdapter(adapterSslddw);
        mSpinnerSslddw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                sslddwString = parent.getItemAtPosition(position).toString();
                // orgID, not the name, is sent as the implementing unit, and its emptiness is what
                // gets checked when isCompleted is "true".
                orgID = LoginActivity.departmentIDArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 提交按钮监听
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 12 is the only type whose confirmation starts the upload.
                Tips("操作提示", "确定要提交提案吗？", "确定", "取消", 12);
            }
        });
    }

    /*
    * 初始化提示弹框
    * */

    public void Tips(String tipTitle, String tipString, String yes, String no, int type) {
        // The dialog cannot be dismissed by tapping outside, so one of the two buttons always runs
        // and clears mIsNull. Any type other than 12, such as the 0 used for validation messages,
        // only closes it. The submit button is made unclickable before postSubmitData so a second
        // tap cannot start another upload; the failure paths in postSubmitData and submitData turn
        // it back on.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(tipTitle)
                .setMessage(tipString)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mIsNull = "";
                        switch (type) {
                            case 12:
                                mBtnSubmit.setClickable(false);
                                mBtnSubmit.setText("提交中，请稍后...");
                                postSubmitData();
                                break;
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mIsNull = "";
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads every input, fills json with only the non-empty values and appends a message to
     * mIsNull for each required value that is missing, then either uploads through submitData or
     * shows the messages. Validation and payload building happen in one pass, so changing a rule
     * usually means editing both the put and the message for the same field.
     */
    private void postSubmitData() {
        Map<String, Object> json = new HashMap<>();
        // The grades are taken again from the current amounts: the material grade the watcher
        // left may rest on an older general amount.
        pointYBYX = getPoint(getYBYX(ybyx));
        pointWLYX = getPoint(getWLYX(wlyx + ybyx));
        pointWX = getPoint(wxxypjString);
        // Example: general 300 and material 9800 give getYBYX(300) = H (4) and getWLYX(10100) = I
        // (3); with intangible 无 (1) the final grade is H.
        if ((pointYBYX >= pointWLYX) && (pointYBYX >= pointWX)) {
            mFinalLevel.setText(levelYBYX);
        } else if ((pointWLYX >= pointYBYX) && (pointWLYX >= pointWX)) {
            mFinalLevel.setText(levelWLYX);
        } else {
            mFinalLevel.setText(wxxypjString);
        }

        //推荐推进人邮箱号
        propulsionPeopleString = mEditTextpropulsionPeople.getText().toString().trim();
        //会签人员
        String hqryString = mhqryEditText.getText().toString().trim();
        //提案名称
        String tamcString = mEdiTxttamc.getText().toString().trim();
        //改善前现状
        String gsqxzString = mEdiTxtgsqxz.getText().toString().trim();
        // 改善后预计效果
        String gshyjhgString = mEdiTxtgshyjhg.getText().toString().trim();
        // 改善建议
        String gsjyString = mEdiTxtgsjy.getText().toString().trim();
        // 一般有形效益描述
        String ybyxxyms = mEdiTxtybyxxyms.getText().toString().trim();
        // 一般有形效益金额
        String ybyxxyje = mEdiTxtybyxxyje.getText().toString().trim();

        //物料节约类有形效益描述
        String wljylyxxyms = mEdiTxtwljylyxxyms.getText().toString().trim();
        //物料节约类有形效益金额
        String wljylyxxyje = mEdiTxtwljylyxxyje.getText().toString().trim();

        //代理人
        String daili = mEtxtDaili.getText().toString().trim();
        // Empty amount text leaves ybyx or wlyx as the watcher last stored it, which is 0 once the
        // field has been cleared.
        if (ybyxxyje.length() != 0) {
            ybyx = Long.parseLong(ybyxxyje);
        }
        if (wljylyxxyje.length() != 0) {
            wlyx = Long.parseLong(wljylyxxyje);
        }
        //无形效益的描述
        String wxxyms = mEdiTxtwxxyms.getText().toString().trim();
        // 员工存在并且不为空时，用户默认提交工号，否则用户输入工号;
        if (LoginActivity.EmpID.length() > 0 && !LoginActivity.EmpID.equals("null")) {
            // A usable EmpID overrides whatever the hidden field holds; this check tests only for
            // empty text and the text "null".
            targhString = LoginActivity.EmpID;
        } else {
            targhString = mtxtViewtargh.getText().toString().trim();
        }

        // 判断拍摄哪张照片了
        try {
            // Each attachment becomes "AttachFileBytes64:<name>.jpg@" followed by the Base64 of
            // the stored bytes; NO_WRAP keeps the encoding free of line breaks so it stays one
            // JSON string value.
            if (by1 != null) {
                String by1ToString1 = "AttachFileBytes64:by1ToString1.jpg@" + Base64.encodeToString(by1, Base64.NO_WRAP);
                json.put("一般有形效益附件添加", by1ToString1);
            }

            if (by2 != null) {
                String by2ToString2 = "AttachFileBytes64:by2ToString2.jpg@" + Base64.encodeToString(by2, Base64.NO_WRAP);
                json.put("物料节约类有形效益附件添加", by2ToString2);
            }

            if (by3 != null) {
                String by3ToString3 = "AttachFileBytes64:by3ToString3.jpg@" + Base64.encodeToString(by3, Base64.NO_WRAP);
                json.put("无形效益的附件添加", by3ToString3);
            }

            if (by4 != null) {
                String by4ToString4 = "AttachFileBytes64:by4ToString4.jpg@" + Base64.encodeToString(by4, Base64.NO_WRAP);
                json.put("改善前现状附件支持", by4ToString4);
            }
            // 改善建议支持
            if (by5 != null) {
                String by5ToString5 = "AttachFileBytes64:by5ToString5.jpg@" + Base64.encodeToString(by5, Base64.NO_WRAP);
                json.put("改善建议附件支持", by5ToString5);
            }

            // 提案人提交所在公司和所在部门
            if (!LoginActivity.Company.equals("")) {
                json.put("提案人所在公司", LoginActivity.Company);
            }
            if (!LoginActivity.Department.equals("")) {
                json.put("提案人所在部门", LoginActivity.Department);
            }
            //是否手机端提交
            String isMobileString = "true";
            // Always sent as "true".
            json.put("是否移动端提交", isMobileString);
            if (!graduatesString.equals("")) {
                json.put("是否为应届大学生", graduatesString);
            }
            if (!checkboxString.equals("")) {
                json.put("是否手机创意专利大赛提案", checkboxString);
            }
            if (ybyxxyms.length() != 0) {
                //一般有形效益描述
                json.put("一般有形效益描述", ybyxxyms);
            }

            if (ybyxxyje.length() != 0) {
                // 一般有形效益金额
                json.put("一般有形效益金额", ybyx);
            }
            // 一般有形效益评价
            if (mTxtViewybyxxypj.getText().toString().length() != 0) {
                // The key is sent only if the grade label shows text, but the value is recomputed
                // from ybyx rather than copied from the label; an amount below 10 leaves the label
                // empty and the key out.
                json.put("一般有形效益评价", getYBYX(ybyx));
            }
            // 物料节约类有形效益描述
            if (wljylyxxyms.length() != 0) {
                json.put("物料节约类有形效益描述", wljylyxxyms);
            }
            // 物料节约类有形效益金额
            if (wljylyxxyje.length() != 0) {
                json.put("物料节约类有形效益金额", wlyx);
            }
            // 物料节约类有形效益评价
            if (mTxtViewwljylyxxypj.getText().toString().length() != 0) {
                // Graded on wlyx plus ybyx, for example 3000 + 9000 = 12000 gives I.
                json.put("物料节约类有形效益评价", getWLYX(wlyx + ybyx));
            }
            // 无形效益的描述
            if (wxxyms.length() != 0) {
                json.put("无形效益的描述", wxxyms);
            }
            // 无形效益的评价
            if (wxxypjString.length() != 0) {
                // Empty only until the intangible spinner has reported a selection.
                json.put("无形效益的评价", wxxypjString);
            }
            //最后评定
            if (mFinalLevel.getText().toString().length() != 0) {
                json.put("等级最终评定", mFinalLevel.getText().toString());
            }

            // 提案人所在科室或车间，有选项，且不为空
            if ((tarszkshcjString.length() != 0) && (LoginActivity.listSection.size() != 0)) {
                // With no section list at all, the section is neither sent nor required.
                json.put("提案人所在科室或车间", tarszkshcjString);
                mIsNull2 = tarszkshcjString;
            }
            // 提案人所在科室或车间，有选项，且为空
            if ((tarszkshcjString.length() == 0) && (LoginActivity.listSection.size() != 0)) {
                // This first message assigns rather than appends; mIsNull is already empty here
                // because the Tips button cleared it, so nothing earlier is lost.
                mIsNull = "提案人所在科室或车间不能为空" + "\n";
            }
            // 员工编号不为空
            if (targhString.length() != 0) {
                json.put("提案人工号", targhString);
            }
            // 员工编号为空
            if (targhString.length() == 0) {
                mIsNull = mIsNull + "员工编号不能为空" + "\n";
            }
            //推荐推进人
            if (propulsionPeopleString.length() != 0) {
                // A non-empty propulsion person adds both the "true" flag and the entered value;
                // an empty one sends neither key.
                json.put("推荐推进人", "true");
                json.put("推荐推进人邮箱号", propulsionPeopleString);
                mIsNull2 = mIsNull2 + propulsionPeopleString;
            }
            // 是否已完成
            if (isCompleted.length() != 0) {
                json.put("是否已实施完成", isCompleted);
            }

            // 未实施完成
            if (propulsionUnitString.length() != 0 && isCompleted.equals("false")) {
                // The propulsion unit is required and sent only while the proposal is not
                // completed, and its ID goes out rather than the name.
                json.put("推进单位", tuijinorgID);
                mIsNull2 = mIsNull2 + tuijinorgID;
            }
            // 为空判断提示
            if (propulsionUnitString.length() == 0 && isCompleted.equals("false")) {
                mIsNull = mIsNull + "推进单位不能为空" + "\n";
            }

            // 提案名称
            if (tamcString.length() != 0) {
                json.put("提案名称", tamcString);
                mIsNull2 = mIsNull2 + tamcString;
            }
            // 提案名称，为空提示
            if (tamcString.length() == 0) {
                mIsNull = mIsNull + "提案名称不能为空" + "\n";
            }
            // 改善前现状
            if (gsqxzString.length() != 0) {
                json.put("改善前现状", gsqxzString);
                mIsNull2 = mIsNull2 + gsqxzString;
            } else if (gsqxzString.length() == 0) {
                mIsNull = mIsNull + "改善前现状不能为空" + "\n";
            }

            // 改善建议
            if (gsjyString.length() != 0) {
                json.put("改善建议", gsjyString);
                mIsNull2 = mIsNull2 + gsjyString;
            } else {
                mIsNull = mIsNull + "改善建议不能为空" + "\n";
            }

            // 改善后预计效果
            if (gshyjhgString.length() != 0) {
                json.put("改善后预计效果", gshyjhgString);
                mIsNull2 = mIsNull2 + gshyjhgString;
            } else {
                mIsNull = mIsNull + "改善后预计效果不能为空" + "\n";
            }
            // 实施落地单位
            if (orgID.length() != 0) {
                // orgID is sent whenever a unit was picked, even when not completed, but it is
                // required only when completed.
                json.put("实施落地单位", orgID);
                mIsNull2 = mIsNull2 + orgID;
            }

            // 实施落地单位判断为空
            if (isCompleted.trim().equals("true") && orgID.length() == 0) {
                mIsNull = mIsNull + "实施落地单位不能为空" + "\n";
            }
            // 会签人员
            if (hqryString.length() != 0) {
                json.put("会签人员", hqryString);
            }

            // 代理人为6位时提交
            if (daili.length() != 0 && daili.length() == 6) {
                // The agent is sent only at exactly six characters; empty text adds a message,
                // while any other length is left out without a message.
                json.put("代理人", daili);
                mIsNull2 = mIsNull2 + daili;
            }
            // 代理人不能为空提示
            if (daili.length() == 0) {
                mIsNull = mIsNull + "代理人邮箱号不能为空" + "\n";
            }

            // 有一般有形效益时，需填写数据来源及声明
            if (ybyx > 0) {
                // With a general amount above 0, the statement must be checked and a non-empty
                // data source chosen; these two messages put their newline before the text rather
                // than after it.
                if (shengmingCheckBoxString.trim().equals("") || shengmingCheckBoxString.trim().equals("false")) {
                    mIsNull = mIsNull + "\n" + "本人承诺不能为空";
                }
                if (shengmingCheckBoxString.length() != 0) {
                    json.put("声明", shengmingCheckBoxString);
                }
                if (shengmingString.trim().equals("")) {
                    mIsNull = mIsNull + "\n" + "数据来源不能为空";
                }
                if (!shengmingString.trim().equals("")) {
                    json.put("数据来源", shengmingString);
                }
            }

        } catch (Exception e) {
        }

        // This local flag shadows the photo-slot field of the same name and holds network
        // availability. An exception while building json still reaches this point, with json and
        // mIsNull as far as they got.
        boolean flag = CheckNetwork.checkNetworkAvailable(this);
        if (!flag) {
            // When offline the button is restored here; if mIsNull also has messages, the
            // validation tip is shown after the toast.
            Toast.makeText(this, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
            mBtnSubmit.setClickable(true);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("提交");
        }
        Map<String, Object> map = new HashMap<>();
        if (mIsNull.trim().length() == 0 && flag) {
            // The record ID used to fetch the form goes back as BusinessID, and MainData carries
            // the field map built above, which the JSONObject constructor turns into a nested
            // object.
            map.put("WFID", "914");
            map.put("WFNodeOperationID", "12586");
            map.put("BusinessID", QueryActivity.id);
            map.put("MainData", json);

            JSONObject jsonObject = new JSONObject(map);
            //异步提交数据
            submitData(AllConstant.ADVICEURLNEW, jsonObject.toString(), LoginActivity.Token);
        } else if (mIsNull.trim().length() != 0) {// 必填项为空时提示
            // Type 0 makes the dialog informational only.
            Tips("提示", mIsNull, "确定", "", 0);
            mBtnSubmit.setClickable(true);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("提交");
        }
    }


    /**
     * Maps a general amount to a grade: below 10 gives "", 10–49 鼓励奖, 50–199 I, 200–999 H,
     * 1000–1999 G, then F up to 4999 (values from 200 to 999 already matched H), and so on up to A
     * from 500000. The result is also stored in levelYBYX. Example: 1500 gives G, which getPoint
     * scores 5.
     */
    public String getYBYX(long num) {
        if ((num >= 10) && (num < 50)) {
            levelYBYX = "鼓励奖";
        } else if ((num >= 50) && (num < 200)) {
            levelYBYX = "I";
        } else if ((num >= 200) && (num < 1000)) {
            levelYBYX = "H";
        } else if ((num >= 1000) && (num < 2000)) {
            levelYBYX = "G";
        } else if ((num >= 200) && (num < 5000)) {
            levelYBYX = "F";
        } else if ((num >= 5000) && (num < 20000)) {
            levelYBYX = "E";
        } else if ((num >= 20000) && (num < 50000)) {
            levelYBYX = "D";
        } else if ((num >= 50000) && (num < 100000)) {
            levelYBYX = "C";
        } else if ((num >= 100000) && (num < 500000)) {
            levelYBYX = "B";
        } else if (num >= 500000) {
            levelYBYX = "A";
        } else {
            levelYBYX = "";
        }
        return levelYBYX;
    }

    public int getPoint(String str) {
        if (str.equals("A")) {
            point = 11;
        } else if (str.equals("B")) {
            point = 10;
        } else if (str.equals("C")) {
            point = 9;
        } else if (str.equals("D")) {
            point = 8;
        } else if (str.equals("E")) {
            point = 7;
        } else if (str.equals("F")) {
            point = 6;
        } else if (str.equals("G")) {
            point = 5;
        } else if (str.equals("H")) {
            point = 4;
        } else if (str.equals("I")) {
            point = 3;
        } else if (str.equals("鼓励奖")) {
            point = 2;
        } else {
            point = 1;
        }
        return point;
    }

    /**
     * Grades a material amount, which callers pass as wlyx plus ybyx: 0 or below gives "", 1–9999
     * 鼓励奖, 10000–79999 I, and so on up to A from 5000000, also stored in levelWLYX. Example:
     * 250000 gives G.
     */
    public String getWLYX(long num) {
        if ((num >= 1) && (num < 10000)) {
            levelWLYX = "鼓励奖";
        } else if ((num >= 10000) && (num < 80000)) {
            levelWLYX = "I";
        } else if ((num >= 80000) && (num < 200000)) {
            levelWLYX = "H";
        } else if ((num >= 200000) && (num < 500000)) {
            levelWLYX = "G";
        } else if ((num >= 500000) && (num < 1000000)) {
            levelWLYX = "F";
        } else if ((num >= 1000000) && (num < 2000000)) {
            levelWLYX = "E";
        } else if ((num >= 2000000) && (num < 3000000)) {
            levelWLYX = "D";
        } else if ((num >= 3000000) && (num < 4000000)) {
            levelWLYX = "C";
        } else if ((num >= 4000000) && (num < 5000000)) {
            levelWLYX = "B";
        } else if (num >= 5000000) {
            levelWLYX = "A";
        } else {
            levelWLYX = "";
        }
        return levelWLYX;
    }


    //一般有效效益的金额输入框监听。
    private TextWatcher mTextWatcher1 = new TextWatcher() {
        private int editEnd;
        private int editStart;
        private String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including setText from getUpdateData, so ybyx and the label
            // follow the field at once; empty text counts as 0 and yields an empty grade. It does
            // not refresh the material grade label, which uses the new sum only when its own field
            // changes.
            temp = s.toString().trim();
            if (temp.equals("")) {
                temp = "0";
            }
            ybyx = Long.parseLong(temp);
            String ss = getYBYX(ybyx);
            mTxtViewybyxxypj.setText(ss);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //物料节约类有效效益的金额输入框监听。
    private TextWatcher mTextWatcher2 = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private String temp;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Grades the sum with the current ybyx; for example material 5000 with general 6000
            // gives 11000 and I.
            temp = s.toString().trim();
            if (temp.equals("")) {
                temp = "0";
            }
            wlyx = Long.parseLong(temp);
            String ss = getWLYX(wlyx + ybyx);
            mTxtViewwljylyxxypj.setText(ss);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //拍照监听
    private View.OnClickListener photoListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // flag remembers which of the five attachment slots the picker was opened for;
            // onActivityResult reads it when the camera or gallery returns, so it must be set
            // before the dialog opens.
            flag = 1;
            ImageUtils.showImagePickDialog(UpdateProposalActivity.this,flag);
        }
    };

    private View.OnClickListener photoListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flag = 2;
            ImageUtils.showImagePickDialog(UpdateProposalActivity.this,flag);
        }
    };

    private View.OnClickListener photoListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flag = 3;
            ImageUtils.showImagePickDialog(UpdateProposalActivity.this,flag);
        }
    };

    private View.OnClickListener photoListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flag = 4;
            ImageUtils.showImagePickDialog(UpdateProposalActivity.this,flag);
        }
    };

    /**
     * Toggles between not completed (propulsion unit row and propulsion person shown, llHind
     * hidden) and completed (the reverse), and sets isCompleted so postSubmitData applies the
     * matching required-field rule. Any checked button other than radioBtnNoFinished counts as
     * completed, and getUpdateData's setChecked calls also trigger this listener.
     */
    private class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioButtonId = group.getCheckedRadioButtonId();

            if (radioButtonId == radioBtnNoFinished.getId()) {
                // 未实施完成
                llHind.setVisibility(View.GONE);
                isCompleted = "false";
                mLLtjdw.setVisibility(View.VISIBLE);
                mEditTextpropulsionPeople.setVisibility(View.VISIBLE);
            } else {
                // 已实施完成
                llHind.setVisibility(View.VISIBLE);
                isCompleted = "true";
                mLLtjdw.setVisibility(View.GONE);
                mEditTextpropulsionPeople.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener photoListener5 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Slot 5 fills by5 and the thumbnail in mImageViewgsjyfjzc.
            flag = 5;
            ImageUtils.showImagePickDialog(UpdateProposalActivity.this,flag);
        }
    };

    /**
     * Only entry 0 is ever checked, by onCreate and by the return from settings.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // Request code 123 is the return from the settings page opened by goToAppSetting;
                // the permission is checked again, and the settings prompt reopens until it is
                // granted.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    int i = ContextCompat.checkSelfPermission(this, permissions[0]);
                    if(i != PackageManager.PERMISSION_GRANTED)
                    {
                        showDialogTipUserGoToAppSetting();
                    }
                    else
                    {
                        if(dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                }
                break;
            //拍照返回处理
            case 5001:
                // A cancelled capture stops here after removing the URI prepared for the camera;
                // no slot changes.
                if (resultCode == RESULT_CANCELED) {
                    ImageUtils.deleteImageUri(this, ImageUtils.imageUriFromCamera);
                    break;
                }

                Uri imageUriCamera = ImageUtils.imageUriFromCamera;
                Bitmap bitmapCamera = null;
                // The captured image is read back from ImageUtils.imageUriFromCamera rather than
                // from data; a failed or undecodable read leaves the slot unchanged.
                if (imageUriCamera != null) {
                    try {
                        bitmapCamera = getBitmapFromUri(this, imageUriCamera);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmapCamera == null) {
                    break;
                }
                // The thumbnail is loaded by Picasso from the original URI at 100 by 140, while
                // the stored bytes come from the downscaled, recompressed bitmap re-encoded as
                // PNG, a format that ignores the quality value.
                switch (flag) {
                    case 1:
                        Picasso.with(this).load(imageUriCamera).resize(100, 140).into(mImageViewybyxxyfjtj);
                        ByteArrayOutputStream baosCamera1 = new ByteArrayOutputStream();
                        bitmapCamera.compress(Bitmap.CompressFormat.PNG, 100, baosCamera1);
                        by1 = baosCamera1.toByteArray();
                        break;
                    case 2:
                        Picasso.with(this).load(imageUriCamera).resize(100, 140).into(mImageViewwljylyxxyfjtj);
                        ByteArrayOutputStream baosCamera2 = new ByteArrayOutputStream();
                        bitmapCamera.compress(Bitmap.CompressFormat.PNG, 100, baosCamera2);
                        by2 = baosCamera2.toByteArray();
                        break;
                    case 3:
                        Picasso.with(this).load(imageUriCamera).resize(100, 140).into(mImageViewwxxydfjtj);
                        // 字节流
                        ByteArrayOutputStream baosCamera3 = new ByteArrayOutputStream();
                        bitmapCamera.compress(Bitmap.CompressFormat.PNG, 100, baosCamera3);
                        by3 = baosCamera3.toByteArray();
                        break;
                    case 4:
                        Picasso.with(this).load(imageUriCamera).resize(100, 140).into(mImageViewgsqxzfjzc);
                        // 字节流
                        ByteArrayOutputStream baosCamera4 = new ByteArrayOutputStream();
                        bitmapCamera.compress(Bitmap.CompressFormat.PNG, 100, baosCamera4);
                        by4 = baosCamera4.toByteArray();
                        break;
                    case 5:
                        Picasso.with(this).load(imageUriCamera).resize(100, 140).into(mImageViewgsjyfjzc);
                        // 字节流
                        ByteArrayOutputStream baosCamera5 = new ByteArrayOutputStream();
                        bitmapCamera.compress(Bitmap.CompressFormat.PNG, 100, baosCamera5);
                        by5 = baosCamera5.toByteArray();
                        break;
                }

                break;

            case 5002:
                //如果取消操作，则返回。
                if (resultCode == RESULT_CANCELED) {
                    // This return skips super.onActivityResult, unlike every other path.
                    return;
                }
                // Gallery picks deliver the image URI in the result intent.
                Uri imageUri = data.getData();
                Bitmap bitmap = null;
                if (imageUri != null) {
                    try {
                        bitmap = getBitmapFromUri(this, imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    break;
                }

                switch (flag) {
                    case 1:
                        Picasso.with(this).load(imageUri).resize(100, 140).into(mImageViewybyxxyfjtj);
                        // 字节流
                        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                        by1 = baos1.toByteArray();
                        break;
                    case 2:
                        Picasso.with(this).load(imageUri).resize(100, 140).into(mImageViewwljylyxxyfjtj);
                        // 字节流
                        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
                        by2 = baos2.toByteArray();
                        break;
                    case 3:
                        Picasso.with(this).load(imageUri).resize(100, 140).into(mImageViewwxxydfjtj);
                        // 字节流
                        ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos3);
                        by3 = baos3.toByteArray();
                        break;
                    case 4:
                        Picasso.with(this).load(imageUri).resize(100, 140).into(mImageViewgsqxzfjzc);
                        // 字节流
                        ByteArrayOutputStream baos4 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos4);
                        by4 = baos4.toByteArray();
                        break;
                    case 5:
                        Picasso.with(this).load(imageUri).resize(100, 140).into(mImageViewgsjyfjzc);
                        // 字节流
                        ByteArrayOutputStream baos5 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos5);
                        by5 = baos5.toByteArray();
                        break;
                }
                break;
        }

        // Passed on to the superclass for every request code except a cancelled gallery pick.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 从URI得到Bitmap对象
    public static Bitmap getBitmapFromUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        // Decodes in two passes: the first, with inJustDecodeBounds, reads only the size, and the
        // stream is then reopened because that pass consumed it. A size of -1 means the content
        // could not be decoded, and null is returned.
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;


        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f

        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side is compared with its limit (480 for width, 800 for height); a
        // square image matches neither branch and keeps be at 1.
        if ((originalWidth > originalHeight) && (originalWidth > ww)) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if ((originalWidth < originalHeight) && (originalHeight > hh)) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        //比例压缩
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Adding 3 means even small images are subsampled, and the decoder rounds inSampleSize
        // down to a power of two. Example: 3000 by 2000 gives be = 6 and inSampleSize 9, decoded
        // as 8, about 375 by 250; 400 by 300 gives 1 + 3 = 4, about 100 by 75.
        bitmapOptions.inSampleSize = be + 3;
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        // The caller therefore gets a bitmap decoded from a JPEG of about 100 KB or less.
        bitmap = compressImage(bitmap);//再进行质量压缩
        return bitmap;
    }

    public static Bitmap compressImage(Bitmap image) {

        // Re-encodes as JPEG, lowering quality in steps of 10 until the encoded size divided by
        // 1024 (integer division) is 100 or less, then decodes that last encoding into a new
        // bitmap. Since options is decremented after each call, the first loop pass encodes at 100
        // again, giving 100, 100, 90, 80 and so on.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        //循环判断如果压缩后图片是否大于100kb,大于继续压缩

        while ((baos.toByteArray().length / 1024) > 100) {
            //重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //每次都减少10
            options -= 10;
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        //把ByteArrayInputStream数据生成图片
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    private void showDialogTipUserRequestPermission() {
        // Non-cancelable, so the user must either request the permission or leave; the negative
        // button finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("存储权限申请")
                .setMessage("由于提案改善需要用到照片存储功能需要开通权限；否则，您将无法正常使用提案改善！")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();

    }

    // 开始提交请求权限
    private void startRequestPermission() {
        // Request code 64 is what onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, permissions, 64);
    }

    // 用户权限申请的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 64)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // A denial with no rationale to show means the system will not prompt again, so
                // the user is sent toward the settings page; a denial that still allows a
                // rationale closes the screen. A grant needs no action.
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                    if(!b)
                    {
                        //提示用户去应用设置界面手动开启权限
                        showDialogTipUserGoToAppSetting();
                    }
                    else
                    {
                        finish();
                    }
                }
            }
        }
    }

    private void showDialogTipUserGoToAppSetting() {
        // Kept in the dialog field so the return from settings can close it once the permission
        // has been granted.
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限申请")
                .setMessage("请在-应用设置-应用权限，允许提案改善使用存储权限来保证正常使用")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    //跳转到当前应用对应的设置页面。
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for result with 123 so that coming back from settings re-runs the permission
        // check.
        startActivityForResult(intent, 123);
    }

    private void submitData(String url, String json, String token) {
        // Posts the JSON body with the app ID and key headers, adding the token header only when
        // the token is non-empty. Callbacks arrive on an OkHttp worker thread, so the button
        // resets are posted with runOnUiThread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request;
        if (token.length() == 0) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appID", AllConstant.APPID)
                    .addHeader("appKey", AllConstant.APPKEY)
                    .post(requestBody)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appID", AllConstant.APPID)
                    .addHeader("appKey", AllConstant.APPKEY)
                    .addHeader("token", token)
                    .post(requestBody)
                    .build();
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnSubmit.setClickable(true);
                        mBtnSubmit.setVisibility(View.VISIBLE);
                        mBtnSubmit.setText("提交");
                    }
                });
                Snackbar.make(mBtnSubmit, e.getMessage().trim(), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read fully as text; only JsonCode 0 counts as success, which opens
                // QueryActivity and closes this screen. Any other code shows JsonMessage, and a
                // body that is not JSON shows the parse error, both after the submit button is
                // re-enabled.
                final String responseResult = response.body().string();
                Log.i("Successful=", responseResult);
                // 跳转到列表查询
                try {
                    JSONObject jsonResult = new JSONObject(responseResult);
                    int JsonCode = jsonResult.getInt("JsonCode");
                    if (JsonCode == 0) {
                        Intent intent = new Intent(UpdateProposalActivity.this, QueryActivity.class);
                        startActivity(intent);
                        UpdateProposalActivity.this.finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnSubmit.setClickable(true);
                                mBtnSubmit.setVisibility(View.VISIBLE);
                                mBtnSubmit.setText("提交");
                            }
                        });
                        Snackbar.make(mBtnSubmit, jsonResult.getString("JsonMessage").trim(), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnSubmit.setClickable(true);
                            mBtnSubmit.setVisibility(View.VISIBLE);
                            mBtnSubmit.setText("提交");
                        }
                    });
                    Snackbar.make(mBtnSubmit, e.getMessage().trim(), Snackbar.LENGTH_SHORT).show();
                }

            }

        });
    }

    public void getUpdateData(String url) {
        Log.i("url===", url);
        // Issues a GET for the record, since no body is set, with the same headers as submitData
        // and the token always included. A network failure is ignored and leaves the form empty.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("appID", AllConstant.APPID)
                .addHeader("appKey", AllConstant.APPKEY)
                .addHeader("token", LoginActivity.Token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                htmlStr = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(htmlStr);
                    Log.i("json===", json + "");
                    // Only JsonCode 0 fills the form; other codes and parse errors leave it
                    // untouched without any message.
                    int JsonCode = json.getInt("JsonCode");
                    if (JsonCode == 0) {
                        final JSONObject object = json.getJSONObject("MainData");
                        // View updates are posted to the UI thread because this callback runs on
                        // an OkHttp worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The completion value is compared with "True" exactly, so any
                                    // other text, including "true", counts as not completed.
                                    // setChecked also fires RadioGroupListener, which sets the
                                    // same visibility and isCompleted again.
                                    if (object.getString("是否已实施完成").equals("True")) {
                                        isCompleted = "true";
                                        mLLtjdw.setVisibility(View.GONE);
                                        radioBtnNoFinished.setChecked(false);
                                        radioBtnFinished.setChecked(true);
                                        mEditTextpropulsionPeople.setVisibility(View.GONE);
                                    } else {
                                        radioBtnNoFinished.setChecked(true);
                                        radioBtnFinished.setChecked(false);
                                        isCompleted = "false";
                                        mLLtjdw.setVisibility(View.VISIBLE);
                                        mEditTextpropulsionPeople.setVisibility(View.VISIBLE);
                                    }
                                    // getString throws when a key is missing, which stops the
                                    // remaining fields from being filled while those already set
                                    // keep their values. Setting the amount fields fires the text
                                    // watchers, which recompute ybyx, wlyx and the grade labels.
                                    mEtxtDaili.setText(object.getString("代理人"));
                                    mEdiTxttamc.setText(object.getString("提案名称"));
                                    mEdiTxtgsqxz.setText(object.getString("改善前现状"));
                                    mEdiTxtgsjy.setText(object.getString("改善建议"));
                                    mEdiTxtgshyjhg.setText(object.getString("改善后预计效果"));
                                    mEditTextpropulsionPeople.setText(object.getString("推荐推进人邮箱号"));
                                    mEdiTxtybyxxyms.setText(object.getString("一般有形效益描述"));
                                    mEdiTxtybyxxyje.setText(object.getString("一般有形效益金额"));
                                    mEdiTxtwljylyxxyms.setText(object.getString("物料节约类有形效益描述"));
                                    // This is set after the general amount above so that, when
                                    // its watcher fires, the grade for the material amount is
                                    // computed from the sum with the general amount that was just
                                    // loaded. Swapping these two lines would grade the material
                                    // sum against a stale ybyx.
                                    mEdiTxtwljylyxxyje.setText(object.getString("物料节约类有形效益金额"));
                                    mEdiTxtwxxyms.setText(object.getString("无形效益的描述"));
                                } catch (JSONException e) {

                                }
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}

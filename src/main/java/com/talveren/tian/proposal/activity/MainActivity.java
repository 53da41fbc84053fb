/*
 * Runs the proposal-entry screen: the user fills in text fields, spinners, checkboxes and up to
 * five image attachments, and the form is posted as JSON either as a temporary save or as a full
 * submission. Two text watchers turn the typed benefit amounts into letter grades as the user
 * types. The intangible-benefit spinner and postSubmitData then rank those grades with getPoint
 * and show the highest one. Fields such as ybyx, wlyx, levelYBYX, levelWLYX and the spinner
 * strings are written by listeners and read later by postSubmitData. The flag field links each
 * image-picker click to the later onActivityResult. At start the activity fetches update info with
 * getApkData, which fills apkurl, apkVersion and updateContent; the back button, the menu and Tips
 * then use these to offer a download, which is installed only after a signature check. On API 23+
 * it also walks the user through granting storage permission.
 */
package com.talveren.tian.proposal.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgent.EScenarioType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to 1 by the logout menu item just before LoginActivity is started; nothing in this class
     * resets it.
     */
    public static int isLogOut = 0;//是否注销从而返回登陆界面;
    /**
     * Holds the go-to-settings dialog so that onActivityResult can dismiss it once the storage
     * permission has been granted.
     */
    private AlertDialog dialog;
    /**
     * Time of the back press that showed the exit toast. It starts at 0, so the first press is
     * always 2000 ms or more after it.
     */
    private long firstPressedTime;
    private TextView mTxtName;// header姓名
    private TextView mTxtStaffID;// header工号
    private TextView mTxtStaffDepartment;// header部门
    private TextView mTxtIconName;// header姓名最后一个字
    private TextView mTxtTitle;
    private LinearLayout mHeadLayout;
    private Button mBtnSubmit;
    private Button mBtnSave;
    // 推荐单位
    private Spinner mSpinnerTarszkshcj = null;// 提案人所在科室或车间
    private EditText mtxtViewtargh = null;// 提案人工号
    private EditText mEditTextpropulsionPeople = null;// 推荐推进人邮箱
    private Spinner mSpinnerPropulsionUnit = null;// 推进单位
    private ImageView mImageViewybyxxyfjtj = null;// 一般有型效用附件添加
    private EditText mEdiTxtybyxxyje = null;// 一般有型效用金额
    private TextView mTxtViewybyxxypj = null;// 一般有型效用评价
    private EditText mEdiTxtwljylyxxyms = null;// 物料节约类有型效益描述
    private ImageView mImageViewwljylyxxyfjtj = null;// 物料节约类有型效益附件添加
    private EditText mEdiTxtwljylyxxyje = null;// 物料节约类有型效益金额
    private TextView mTxtViewwljylyxxypj = null;// 物料节约类有型效益评价
    private EditText mEdiTxtybyxxyms = null;// 一般有型效用描述
    private EditText mEdiTxtwxxyms = null;// 无效用描述
    private ImageView mImageViewwxxydfjtj = null;// 无效用附件添加
    private Spinner mSpinnerWxxypj = null;// 无效用评价
    private Spinner mSpinnerSslddw = null;// 实施落地单位
    private RadioButton radioBtnFinished = null;// 已实施完成
    private RadioButton radioBtnNoFinished = null;// 未实施完成
    private RadioGroup mRadioGroup = null;// 是否实施完成
    private LinearLayout llHind = null;// 实施完成时显示的布局
    private EditText mEdiTxttamc = null;// 提案名称
    private EditText mEdiTxtgsqxz = null;// 改善前现状
    private ImageView mImageViewgsqxzfjzc = null;// 改善前现状附件支持
    private EditText mEdiTxtgsjy = null;// 改善建议
    private ImageView mImageViewgsjyfjzc = null;// 改善建议附件支持
    private EditText mEdiTxtgshyjhg = null;// 改善后预计效果
    private RelativeLayout rlTipsLayout = null;
    private CheckBox mCheckBoxGraduates;//应届毕业生
    private CheckBox mCheckBox;//创意专利大赛提前是否为同一方案
    private EditText mEtxtDaili;// 代理人
    private EditText mhqryEditText;
    private LinearLayout mLLtjdw;// 根据无效用评价选择显示推进单位
    private TextView mTips;// 根据一般有效用评价与物料节约类有效益选择评价金额加以提示；
    private TextView mwxTips;// 无效益提示；
    private TextView mFinalLevel;// 最终评级显示；
    private ArrayAdapter<String> adapter = null;
    private CheckBox mCheckBoxShengming;
    private RelativeLayout mInfo;

    /**
     * Content type used for the POST body built in submitData.
     */
    public static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");//设置请求类型，这里封装成了json类型;

    /**
     * PNG bytes of the five attachments. Slot flag 1 fills by1, 2 fills by2, and so on up to 5. A
     * null array means there is no attachment, and postSubmitData then leaves out its JSON key.
     */
    private byte[] by1 = null;
    private byte[] by2 = null;
    private byte[] by3 = null;
    private byte[] by4 = null;
    private byte[] by5 = null;

    private CardView mCVTjdw;//推进单位卡片，未实施完成时显示

    /**
     * Kept as the text "true" or "false" by RadioGroupListener. It decides whether postSubmitData
     * requires the propulsion unit (false) or the implementation unit (true).
     */
    private String isCompleted = "false";// 是否实施完成
    // 推荐部分
    private String tarszkshcjString = "";// 提案所在部门或车间
    private String targhString = "";// 提案人工号
    private String propulsionPeopleString = "";// 推荐推进人
    private String propulsionUnitString = "";// 推进单位
    private String wxxypjString = "";// 无效用评价
    private String sslddwString = "无";// 实施落地单位
    private String graduatesString = "";// 是否为应届大学生
    private String checkboxString = "false";//手机创意专利大赛提案checkbox;
    private String[] items = new String[]{"选择本地图片", "拍照"};// 添加图片；

    /**
     * Ranks returned by getPoint for the general, material and intangible grades. They are
     * compared to choose the grade shown in mFinalLevel.
     */
    int pointYBYX, pointWLYX, pointWX;// 设置积分；积分等级
    /**
     * Scratch value overwritten by every getPoint call.
     */
    int point;
    int tip = 0;
    private int type = 0;
    private int wx;
    private int yx;

    private LinearLayout llShengming;//承诺书声明
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /* 请求码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Attachment slot, 1 to 5, that the most recent picker dialog was opened for. onActivityResult
     * reads it to choose the thumbnail view and byte array. Because there is only one field, a
     * result always lands in the slot clicked last.
     */
    private int flag = 0;

    // 无效用评价
    private String[] wxxypjArrayStrings = new String[]{"无", "鼓励奖", "I"};

    /**
     * Collects missing-field messages separated by newlines. An empty value means every required
     * field was present.
     */
    private String mIsNull = "";//必填项缺失提示;
    /**
     * Concatenation of the filled values. When it stays empty nothing was entered, and a temporary
     * save is refused.
     */
    private String mIsNull2 = "";//临时保存内容，用于判断是否全部为空;
    /**
     * Both IDs are read from LoginActivity.departmentIDArray at the selected spinner position.
     * postSubmitData sends these IDs, not the names.
     */
    private String orgID = "";//实施落地单位ID
    private String tuijinorgID = "";//推进单位ID

    private Spinner mSpinnerShengming = null;
    /**
     * The first entry is empty, so leaving the spinner at its default counts as a missing data
     * source whenever the general amount is above 0.
     */
    private String[] Shengming = new String[]{"", "工艺部", "财务部", "人力部",
            "动力部", "经营部"};//承诺选择
    private String shengmingString;//承诺选择值;
    private String shengmingCheckBoxString = "false";//承诺选择值;

    //界面提交及临时保存状态：1为临时保存  2为正常提交
    private int submitOrsave = 0;

    /**
     * onActivityResult handles these request codes as the camera result and the gallery result.
     */
    private static final int IMAGE_PICK_CAMERA = 5001;
    private static final int IMAGE_PICK_PHOTO = 5002;

    /**
     * 一般有型效益金额及变化监听值
     */
    private long ybyx = 0;
    /**
     * Last parsed amounts. An empty field counts as 0. Both are read by the material watcher and
     * by postSubmitData.
     */
    private long wlyx = 0;

    /**
     * On each edit the trimmed text is parsed into ybyx and its grade is shown beside the field.
     * The material grade label is not refreshed here, even though it is computed from wlyx + ybyx.
     */
    private TextWatcher mTextWatcher1 = new TextWatcher() {

        private String temp;
        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Empty text becomes "0" so that parseLong gets a number. An amount of 0 grades to "",
            // which clears the label.
            temp = s.toString().trim();
            if (temp.equals("")) {
                temp = "0";
            }
            ybyx = Long.parseLong(temp);
            String ss = getYBYX(ybyx);
            mTxtViewybyxxypj.setText(ss);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    /**
     * 物料节约类
     */
    private TextWatcher mTextWatcher2 = new TextWatcher() {

        private String temp;
        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s.toString().trim();
            if (temp.equals("")) {
                temp = "0";
            }
            wlyx = Long.parseLong(temp);
            String ss = getWLYX(wlyx + ybyx);
            mTxtViewwljylyxxypj.setText(ss);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * 计算一般有型效益
     */
    String levelYBYX = "";

    /**
     * Checks the ranges in order and the first match wins. Below 10, including negative values,
     * gives "". 10–49 gives 鼓励奖, 50–199 gives I, 200–999 gives H and 1000–1999 gives G. The F
     * branch tests 200–4999, but 200–1999 are already caught above, so F covers 2000–4999 (for
     * example, 2500 gives F). 5000–19999 gives E, and so on up to 500000 or more for A. Each call
     * also stores its result in levelYBYX.
     */
    public String getYBYX(long num) {

        if (num >= 10 && num < 50) {
            levelYBYX = "鼓励奖";
        } else if (num >= 50 && num < 200) {
            levelYBYX = "I";
        } else if (num >= 200 && num < 1000) {
            levelYBYX = "H";
        } else if (num >= 1000 && num < 2000) {

            levelYBYX = "G";
        } else if (num >= 200 && num < 5000) {

            levelYBYX = "F";
        } else if (num >= 5000 && num < 20000) {

            levelYBYX = "E";
        } else if (num >= 20000 && num < 50000) {

            levelYBYX = "D";
        } else if (num >= 50000 && num < 100000) {

            levelYBYX = "C";
        } else if (num >= 100000 && num < 500000) {

            levelYBYX = "B";
        } else if (num >= 500000) {

            levelYBYX = "A";
        } else {
            levelYBYX = "";
        }
        return levelYBYX;
    }

    public int getPoint(String level) {

        if (level.equals("A")) {
            point = 11;
        } else if (level.equals("B")) {
            point = 10;
        } else if (level.equals("C")) {
            point = 9;
        } else if (level.equals("D")) {
            point = 8;
        } else if (level.equals("E")) {
            point = 7;
        } else if (level.equals("F")) {
            point = 6;
        } else if (level.equals("G")) {
            point = 5;
        } else if (level.equals("H")) {
            point = 4;
        } else if (level.equals("I")) {
            point = 3;
        } else if (level.equals("鼓励奖")) {
            point = 2;
        } else {
            point = 1;
        }
        return point;
    }

    /**
     * 计算物料节约类
     */
    String levelWLYX = "";

    /**
     * Starts at 1, so 0 gives "". 1–9999 gives 鼓励奖 and 10000–79999 gives I, rising to A at 5000000
     * or more. For example, 250000 falls in 200000–499999 and gives G. Each call also stores its
     * result in levelWLYX.
     */
    public String getWLYX(long num) {
        if (num >= 1 && num < 10000) {
            levelWLYX = "鼓励奖";
        } else if (num >= 10000 && num < 80000) {
            levelWLYX = "I";
        } else if (num >= 80000 && num < 200000) {
            levelWLYX = "H";
        } else if (num >= 200000 && num < 500000) {
            levelWLYX = "G";
        } else if (num >= 500000 && num < 1000000) {
            levelWLYX = "F";
        } else if (num >= 1000000 && num < 2000000) {
            levelWLYX = "E";
        } else if (num >= 2000000 && num < 3000000) {
            levelWLYX = "D";
        } else if (num >= 3000000 && num < 4000000) {
            levelWLYX = "C";
        } else if (num >= 4000000 && num < 5000000) {
            levelWLYX = "B";
        } else if (num >= 5000000) {
            levelWLYX = "A";
        } else {
            levelWLYX = "";
        }
        return levelWLYX;
    }

    /**
     * The drawer header must be inflated before initView, because initView looks up the name, ID
     * and department views inside mHeadLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mHeadLayout = (LinearLayout) navigationView
                .inflateHeaderView(R.layout.nav_header_main);

        initView();
        // Runs asynchronously. Until its response arrives, apkVersion is "" and compareVersion("")
        // is negative (for example, "" against "1.0" compares lengths 0 and 1 and gives -1), so no
        // update path is taken.
        getApkData(AllConstant.GETAPKURL);//请求更新接口
        MobclickAgent.setScenarioType(this, EScenarioType.E_UM_NORMAL);
        // Runtime permissions exist only from API 23 on. Declining the explanation dialog finishes
        // the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (check != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            }
        }
    }

    /**
     * 拍摄照片与调用系统图库Dialog选择器
     */

    private View.OnClickListener photoListener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            flag = 1;
            ImageUtils.showImagePickDialog(MainActivity.this, flag);
        }
    };

    private View.OnClickListener photoListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            flag = 2;
            ImageUtils.showImagePickDialog(MainActivity.this, flag);
        }
    };

    private View.OnClickListener photoListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            flag = 3;
            ImageUtils.showImagePickDialog(MainActivity.this, flag);
        }
    };

    private View.OnClickListener photoListener4 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            flag = 4;
            ImageUtils.showImagePickDialog(MainActivity.this, flag);
        }
    };

    private View.OnClickListener photoListener5 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            flag = 5;
            ImageUtils.showImagePickDialog(MainActivity.this, flag);
        }
    };
    /**
     * Holds a single permission, so index 0 is used for every check and every result.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * An open drawer is closed first. Otherwise two presses less than 2000 ms apart exit the app.
     * For example, a press at 0 ms shows the toast and a press at 1500 ms exits. When a newer
     * version with a URL is known, the press instead shows the update dialog with finish set to 1,
     * so choosing "暂不更新" closes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // 用户双击返回按钮退出程序，两次点击时间不能低于2秒
            long secondPressedTime = System.currentTimeMillis();
            if ((secondPressedTime - firstPressedTime >= 2000) || ((compareVersion(apkVersion) > 0))) {
                if ((compareVersion(apkVersion) > 0) && (!(apkurl.equals("")))) {
                    finish = 1;
                    Tips("更新提醒", updateContent, "现在更新", "暂不更新", 1);
                } else {
                    Toast.makeText(getBaseContext(), "再点一次退出", Toast.LENGTH_SHORT).show();
                    firstPressedTime = secondPressedTime;
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The all-proposals and logout items finish this activity, while the suggestion item keeps it
     * on the back stack. The share text embeds apkurl, which is "" if the update check has not
     * finished. The drawer is closed after every item, and returning true marks the item as
     * handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_allproposal) {
            Intent intent = new Intent(MainActivity.this, QueryActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_update) {
            if ((compareVersion(apkVersion) > 0) && (!(apkurl.equals("")))) {
                Tips("更新提醒", updateContent, "现在更新", "暂不更新", 1);
            } else {
                Snackbar.make(mBtnSubmit, "已经是最新版本", Snackbar.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");    //分享发送的数据类型
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");    //分享的主题
            intent.putExtra(Intent.EXTRA_TEXT, "提案改善下载地址：" + apkurl + " 微信不能直接打开链接且分享的链接可能有误，建议用浏览器打开链接和用QQ分享！");    //分享的内容
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "选择分享的应用"));
        } else if (id == R.id.nav_suggest) {
            Intent intent = new Intent(MainActivity.this, SuggestActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            isLogOut = 1;
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Binds every form view. The spinners are filled from LoginActivity's static arrays, and each
     * listener writes the state fields that postSubmitData reads later. The drawer header is
     * filled with the user's name, ID and department.
     */
    private void initView() {

        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSave = findViewById(R.id.btnSave);
        mEdiTxtybyxxyms = findViewById(R.id.editTxtybyxxyms);

        mCheckBoxGraduates = findViewById(R.id.checkBoxGraduatesChose);
        mCheckBox = findViewById(R.id.checkBox);

        mSpinnerShengming = findViewById(R.id.spinnerShengming);
        mCheckBoxShengming = findViewById(R.id.checkBoxShengming);
        llShengming = findViewById(R.id.llShengming);
        mCVTjdw = findViewById(R.id.cvTjdw);
        mInfo = findViewById(R.id.info);
        // The graduate checkbox is shown only when LoginActivity.Company is "0". Elsewhere
        // graduatesString stays "", and the key is then left out of the request.
        if (!(LoginActivity.Company.equals("0"))) {
            mCheckBoxGraduates.setVisibility(View.GONE);
        } else {
            mCheckBoxGraduates.setVisibility(View.VISIBLE);
        }

        // Each of these three checkboxes stores its state as the text "true" or "false", which is
        // sent as is.
        mCheckBoxGraduates.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked == true) {
                            graduatesString = "true";
                        } else {
                            graduatesString = "false";
                        }
                    }
                });
        mCheckBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked == true) {
                            checkboxString = "true";
                        } else {
                            checkboxString = "false";
                        }
                    }
                });
        mCheckBoxShengming.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked == true) {
                            shengmingCheckBoxString = "true";
                        } else {
                            shengmingCheckBoxString = "false";
                        }
                    }
                });
        mhqryEditText = findViewById(R.id.ediTxthqry);
        // 提案所在科室
        mSpinnerTarszkshcj = findViewById(R.id.SpinnerTarszkshcj);

        ArrayAdapter<String> adapterTarszkshcj = new ArrayAdapter<String>(
                MainActivity.this, android.R.layout.simple_spinner_item,
                LoginActivity.sectionNameArray);
        adapterTarszkshcj

                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTarszkshcj.setAdapter(adapterTarszkshcj);
        // When sections exist, the spinner is preselected one position past
        // LoginActivity.GroupPosition, and GroupName is copied directly, so the field has a value
        // even before the listener fires.
        if (LoginActivity.listSection.size() != 0) {
            mSpinnerTarszkshcj.setSelection(LoginActivity.GroupPosition + 1, true);
            tarszkshcjString = LoginActivity.GroupName;
        }

        mSpinnerTarszkshcj
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        tarszkshcjString = parent.getItemAtPosition(position)
                                .toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

        // 提案人工号
        mtxtViewtargh = findViewById(R.id.txtViewtargh);
        // The literal text "null" or an empty ID is treated as no employee ID, which leaves the
        // field blank for the user to fill in.
        if (LoginActivity.EmpID.trim().equals("null")
                || LoginActivity.EmpID.trim().equals(null)
                || LoginActivity.EmpID.trim().length() == 0) {

            mtxtViewtargh.setText("");
        } else {
            mtxtViewtargh.setText(LoginActivity.EmpID);
        }

        // 提案推进人
        mEditTextpropulsionPeople = findViewById(R.id.editTxtPropulsionPeopleNumber);

        // 提案推进单位
        mSpinnerPropulsionUnit = findViewById(R.id.spinnerPropulsionunit);
        // The position selected here indexes departmentIDArray, so departmentNameArray and
        // departmentIDArray must stay the same length and in the same order.
        ArrayAdapter<String> adapterPropulsionUnit = new ArrayAdapter<String>(
                MainActivity.this, android.R.layout.simple_spinner_item,
                LoginActivity.departmentNameArray);

        adapterPropulsionUnit
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerPropulsionUnit.setAdapter(adapterPropulsionUnit);
        mSpinnerPropulsionUnit.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                propulsionUnitString = parent.getItemAtPosition(position)
                        .toString();
                tuijinorgID = LoginActivity.departmentIDArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // 承诺选择；
        ArrayAdapter<String> shengmingAdapter = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_spinner_item, Shengming);
        shengmingAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerShengming.setAdapter(shengmingAdapter);
        mSpinnerShengming.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                shengmingString = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Shows the highest of the three grades. It is written by the intangible spinner listener
        // and again by postSubmitData.
        mFinalLevel = findViewById(R.id.finalLevel);//最终有效用评价
        mImageViewybyxxyfjtj = findViewById(R.id.imageViewybyxxyfjtj);
        mImageViewybyxxyfjtj.setOnClickListener(photoListener1);
        mEdiTxtybyxxyje = findViewById(R.id.editTxtybyxxyje);
        mEdiTxtybyxxyje.addTextChangedListener(mTextWatcher1);
        mTxtViewybyxxypj = findViewById(R.id.txtViewybyxxypj);
        mEdiTxtwljylyxxyms = findViewById(R.id.editTxtwljylyxxyms);
        mImageViewwljylyxxyfjtj = findViewById(R.id.imageViewwljylyxxyfjtj);
        mEdiTxtwljylyxxyje = findViewById(R.id.wljylyxxyje);
        mEdiTxtwljylyxxyje.addTextChangedListener(mTextWatcher2);
        mTxtViewwljylyxxypj = findViewById(R.id.txtViewwljylyxxypj);
        mImageViewwljylyxxyfjtj.setOnClickListener(photoListener2);
        mEdiTxtwxxyms = findViewById(R.id.editTxtwxxyms);//无效用描述
        mImageViewwxxydfjtj = findViewById(R.id.imageViewwxxydfjtj);
        mImageViewwxxydfjtj.setOnClickListener(photoListener3);

        mSpinnerWxxypj = findViewById(R.id.spinnerWxxydpj);
        mTips = findViewById(R.id.tips);
        mwxTips = findViewById(R.id.wxtips);

        mLLtjdw = findViewById(R.id.lltjdw);

        // 无效用评价，选择后重新计算最终评级；
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_spinner_item, wxxypjArrayStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerWxxypj.setAdapter(adapter);
        // Recomputes the final grade whenever the intangible rating changes. Ties favour the
        // general grade, then the material grade. For example, H (4), 鼓励奖 (2) and I (3) give H.
        mSpinnerWxxypj.setOnItemSelectedListener(new OnItemSelectedListener() {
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
        // 提案名称
        mEdiTxttamc = findViewById(R.id.editTxttamc);
        // 改善前现状
        mEdiTxtgsqxz = findViewById(R.id.editTxtgsqxz);
        // 代理人
        mEtxtDaili = findViewById(R.id.eTxtDaili);

        // 改善前现状附件上传
        mImageViewgsqxzfjzc = findViewById(R.id.imageViewgsqtgfjzc);
        //改善建议
        mEdiTxtgsjy = findViewById(R.id.editTxtgsjy);
        // 改善建议附件支持
        mImageViewgsjyfjzc = findViewById(R.id.imageViewgsjyzc);

        // 改善后预计效果
        mEdiTxtgshyjhg = findViewById(R.id.editTxtgshyjhg);
        // 改善前现状附件支持
        mImageViewgsqxzfjzc.setOnClickListener(photoListener4);
        // 改善建议附件支持
        mImageViewgsjyfjzc.setOnClickListener(photoListener5);

        // 是否实施完成
        radioBtnNoFinished = findViewById(R.id.rBtnNoFinished);
        radioBtnFinished = findViewById(R.id.rBtnFinished);
        mRadioGroup = findViewById(R.id.radGrp);
        llHind = findViewById(R.id.llHind);

        // Switches the completed/not-completed layouts and isCompleted.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroupListener());
        // 实施落地单位
        mSpinnerSslddw = findViewById(R.id.spinnerSslddw);
        ArrayAdapter<String> adapterSslddw = new ArrayAdapter<String>(
                MainActivity.this, android.R.layout.simple_spinner_item,
                LoginActivity.departmentNameArray);
        adapterSslddw
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSslddw.setAdapter(adapterSslddw);
        // Shares departmentIDArray with the propulsion spinner. orgID is the value actually sent.
        mSpinnerSslddw.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                sslddwString = parent.getItemAtPosition(position).toString();
                orgID = LoginActivity.departmentIDArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Neither button posts anything directly. Each opens the confirmation dialog, with type 12
        // for submit and type 11 for temporary save.
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tips("操作提示", "确定要提交提案吗？", "确定", "取消", 12);
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tips("操作提示", "临时保存只是保存文本，不保存图片，确定要提交提案吗？", "确定", "取消", 11);
            }
        });
        // The icon text is the last character of UserName.
        String userName = LoginActivity.UserName;
        mTxtName = mHeadLayout.findViewById(R.id.txtName);
        mTxtStaffID = mHeadLayout.findViewById(R.id.txtStaffID);
        mTxtIconName = mHeadLayout
                .findViewById(R.id.txt_iconname);

        mTxtStaffDepartment = mHeadLayout
                .findViewById(R.id.txtStaffDepartment);
        mTxtName.setText("姓名:" + userName);
        mTxtStaffID.setText("工号:" + LoginActivity.EmpID);
        mTxtStaffDepartment.setText("部门:" + LoginActivity.DepartmentName);
        mTxtIconName.setText(userName.substring(userName.length() - 1,
                userName.length()));
        // The agent field is left blank when UserID equals EmpID or starts with "E"; otherwise it
        // is prefilled with UserID.
        if ((LoginActivity.UserID.equals(LoginActivity.EmpID))
                || (LoginActivity.UserID.substring(0, 1).equals("E"))) {
            mEtxtDaili.setText("");
        } else {
            mEtxtDaili.setText(LoginActivity.UserID);
        }

        Log.i("UserID===", LoginActivity.UserID.substring(0, 1));

    }

    /**
     * 弹出操作确认提示
     *
     */
    public void Tips(String tipTitle, String tipString, String yes, String no,
                     final int type) {
        // Shared confirm dialog in which type picks the action: 1 downloads the update, 11 saves
        // temporarily, 12 submits, and 0 only closes it. It cannot be cancelled, so a button must
        // be pressed. mIsNull is reset on both buttons, and mIsNull2 on the positive one, so the
        // next validation starts empty.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(tipTitle)
                .setMessage(tipString)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIsNull = "";
                        mIsNull2 = "";
                        switch (type) {
                            case 1:
                                // Hides the keyboard, using mInfo's window token, before the
                                // download progress dialog appears.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mInfo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                apk(apkurl);

                                break;
                            case 11:
                                // Both buttons are disabled and the other one is hidden so that a
                                // second request cannot start while this one runs.
                                // postSubmitData's error branches and submitData's callbacks
                                // restore them.
                                submitOrsave = 1;
                                mBtnSave.setClickable(false);
                                mBtnSubmit.setClickable(false);
                                mBtnSubmit.setVisibility(View.GONE);
                                mBtnSave.setText("保存中，请稍后...");
                                postSubmitData();
                                break;
                            case 12:
                                submitOrsave = 2;
                                mBtnSubmit.setClickable(false);
                                mBtnSave.setClickable(false);
                                mBtnSave.setVisibility(View.GONE);
                                mBtnSubmit.setText("提交中，请稍后...");
                                postSubmitData();
                                break;

                        }

                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (type) {
                            case 1:
                                // finish is 1 only when the dialog came from a back press, so
                                // declining the update there also closes the screen.
                                if (finish == 1) {
                                    finish();
                                }
                                break;
                        }

                        mIsNull = "";
                    }
                }).show();

    }

    // 提醒去安装文件

    private void installApk(String filename) {
        // Opens the system installer for the file, using a file Uri and the package-archive MIME
        // type. NEW_TASK is added to the intent's flags.
        File file = new File(filename);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    //===========================以下为更新代码===================================
    ProgressDialog pBar;
    /**
     * Filled by getApkData. An empty apkurl means no download is offered.
     */
    String apkurl = "";//APK地址；
    String apkVersion = "";//APK版本；
    String updateContent = "";//APK更新内容；
    /**
     * Set to 1 by onBackPressed before it shows the update dialog.
     */
    private int finish = 0;

    /**
     * Downloads on a plain background thread with DefaultHttpClient into a folder under external
     * storage, overwriting the same file name each time. Progress is bytes read × 100 / content
     * length. For example, 500000 of 2000000 gives 25. The 100L makes the product a long, so files
     * larger than about 21 MB, where an int product would exceed Integer.MAX_VALUE, do not wrap
     * around.
     */
    public void apk(final String apkUrl) {
        pBar = new ProgressDialog(MainActivity.this);    //进度条，在下载的时候实时更新进度，提高用户友好度
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    // 横向进度条
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.setMax(100);
        pBar.setCancelable(false);
        pBar.show();
        new Thread(new Runnable() {
            public void run() {
                String fileName = "greetian.apk";
                String downloadPath = Environment.getExternalStorageDirectory().getPath()
                        + "/download_gree"; // 获取SD卡路径
                File file = new File(downloadPath);
                // mkdir creates only the last directory, so the external storage root must already
                // exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                HttpGet httpGet = new HttpGet(apkUrl);
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(httpGet);
                    HttpEntity entity = httpResponse.getEntity();
                    // 获取文件大小
                    int length = (int) entity.getContentLength();
                    // 状态码为200时写入文件
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream is = httpResponse.getEntity().getContent();
                        FileOutputStream fos = new FileOutputStream(downloadPath
                                + "/" + fileName);
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        int process = 0;
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                            process += count;
                            // 获取当前下载量
                            pBar.setProgress((int) (process * 100L / length));
                        }

                        fos.close();
                        is.close();

                    } else {
                        new File(downloadPath + "/" + fileName).delete();
                    }
                    // 下载完成之后去提醒安装
                    String apkPath = downloadPath + "/" + fileName;
                    // Only an archive with this app's package name and the same signatures is
                    // installed; anything else is deleted. When the status is not 200 an older
                    // download is deleted first, so nothing is offered.
                    if (isSignedLikeThisApp(apkPath)) {
                        installApk(apkPath);
                    } else {
                        new File(apkPath).delete();
                    }
                    pBar.dismiss();//结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    pBar.dismiss();
                }
            }
        }).start();
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return 当前app版本
     */
    public String getThisVersion() {
        PackageManager manager;

        String code = null;
        try {
            manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            code = info.versionName;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * @param latestVersion
     * @return 最新版本和当前版本比较
     */
    public int compareVersion(String latestVersion) {
        // Compares part by part, a longer number part being the greater, so positive means
        // latestVersion is newer than the installed versionName: "1.10" against "1.9" gives 1.
        String[] latest = latestVersion.split("\\."), current = getThisVersion().split("\\.");
        // Missing parts compare as "", which is shorter than any number. For example, latest
        // "1.2.0" against installed "1.2" reaches "0" against "" and gives 1, so the longer
        // version counts as newer.
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            String a = i < latest.length ? latest[i] : "", b = i < current.length ? current[i] : "";
            int result = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    //==============================以上为更新代码==================================================
    //友盟统计；
    @Override
    protected void onResume() {
        // onResume and onPause pair up so that MobclickAgent can time each visit to this screen.
        super.onResume();
        MobclickAgent.onResume(MainActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(MainActivity.this);
    }

    /**
     * 提交提案
     */
    private void postSubmitData() {
        // Collects the form under Chinese keys. Most keys are added only when their value is
        // non-empty, so the server sees a key missing rather than an empty string.
        Map<String, Object> json = new HashMap<String, Object>();

        // Recomputed here because the spinner listener only runs when 无效用评价 changes. Amounts typed
        // after that selection would otherwise never reach mFinalLevel. The grades are taken again
        // from the current amounts, as the material grade the watcher left may rest on an older
        // general amount.
        pointYBYX = getPoint(getYBYX(ybyx));
        pointWLYX = getPoint(getWLYX(wlyx + ybyx));
        pointWX = getPoint(wxxypjString);
        if ((pointYBYX >= pointWLYX) && (pointYBYX >= pointWX)) {
            mFinalLevel.setText(levelYBYX);
        } else if ((pointWLYX >= pointYBYX) && (pointWLYX >= pointWX)) {
            mFinalLevel.setText(levelWLYX);
        } else {
            mFinalLevel.setText(wxxypjString);
        }

        // Values are read at submit time, not kept in sync, so whatever is on screen now is what
        // gets sent.
        propulsionPeopleString = mEditTextpropulsionPeople.getText().toString()
                .trim();
        String hqryString = mhqryEditText.getText().toString().trim();
        String tamcString = mEdiTxttamc.getText().toString().trim();
        String gsqxzString = mEdiTxtgsqxz.getText().toString().trim();
        String gshyjhgString = mEdiTxtgshyjhg.getText().toString().trim();
        String gsjyString = mEdiTxtgsjy.getText().toString().trim();
        String ybyxxyms = mEdiTxtybyxxyms.getText().toString().trim();
        String ybyxxyje = mEdiTxtybyxxyje.getText().toString().trim();
        String wljylyxxyms = mEdiTxtwljylyxxyms.getText().toString().trim();
        String wljylyxxyje = mEdiTxtwljylyxxyje.getText().toString().trim();//物料节约类有效用金额字符串格式；
        String daili = mEtxtDaili.getText().toString().trim();//代理人；

        // The watchers already set these amounts to 0 when a field is emptied. Parsing again only
        // when the field is non-empty keeps the two in agreement.
        if (ybyxxyje.length() != 0) {
            ybyx = Long.parseLong(ybyxxyje);
        }
        if (wljylyxxyje.length() != 0) {
            wlyx = Long.parseLong(wljylyxxyje);
        }//物料节约类有效用金额字符串格式--》long型格式；

        String wxxyms = mEdiTxtwxxyms.getText().toString().trim();
        targhString = mtxtViewtargh.getText().toString().trim();

        try {
            // Each attachment becomes a fixed prefix and file name, then "@", then Base64 text
            // without line breaks (NO_WRAP).
            if (by1 != null) {
                String by1ToString = "AttachFileBytes64:by1ToString1.jpg@"
                        + Base64.encodeToString(by1, Base64.NO_WRAP);
                json.put("一般有形效益附件添加", by1ToString);
            }
            if (by2 != null) {
                String by2ToString = "AttachFileBytes64:by2ToString2.jpg@"
                        + Base64.encodeToString(by2, Base64.NO_WRAP);
                json.put("物料节约类有形效益附件添加", by2ToString);
            }
            if (by3 != null) {
                String by3ToString = "AttachFileBytes64:by3ToString3.jpg@"
                        + Base64.encodeToString(by3, Base64.NO_WRAP);
                json.put("无形效益的附件添加", by3ToString);
            }
            if (by4 != null) {
                String by4ToString = "AttachFileBytes64:by4ToString4.jpg@"
                        + Base64.encodeToString(by4, Base64.NO_WRAP);
                json.put("改善前现状附件支持", by4ToString);
            }
            if (by5 != null) {
                String by5ToString = "AttachFileBytes64:by5ToString5.jpg@"
                        + Base64.encodeToString(by5, Base64.NO_WRAP);
                json.put("改善建议附件支持", by5ToString);
            }
            if (!(LoginActivity.Company.equals("")))
                json.put("提案人所在公司", LoginActivity.Company);
            if (!(LoginActivity.Department.equals("")))
                json.put("提案人所在部门", LoginActivity.Department);

            String isMobileString = "true";
            json.put("是否移动端提交", isMobileString);
            if (!(graduatesString.equals("")))
                json.put("是否为应届大学生", graduatesString);

            if (!(checkboxString.equals("")))
                json.put("是否手机创意专利大赛提案", checkboxString);

            if (ybyxxyms.length() != 0)
                json.put("一般有形效益描述", ybyxxyms);
            if (ybyxxyje.length() != 0)
                json.put("一般有形效益金额", ybyx);
            // The grade is sent only if its label shows something, and the value sent is
            // recomputed from the current amounts.
            if (mTxtViewybyxxypj.getText().toString().length() != 0) {
                json.put("一般有形效益评价", getYBYX(ybyx));
            }

            if (wljylyxxyms.length() != 0)
                json.put("物料节约类有形效益描述", wljylyxxyms);
            if (wljylyxxyje.length() != 0)
                json.put("物料节约类有形效益金额", wlyx);
            if (mTxtViewwljylyxxypj.getText().toString().length() != 0) {
                json.put("物料节约类有形效益评价",
                        getWLYX(wlyx + ybyx));
            }

            if (wxxyms.length() != 0)
                json.put("无形效益的描述", wxxyms);
            if (wxxypjString.length() != 0)
                json.put("无形效益的评价", wxxypjString);
            if (mFinalLevel.getText().toString().length() != 0)
                json.put("等级最终评定", mFinalLevel.getText().toString());

            // A section is required only when LoginActivity.listSection is not empty. With no
            // sections, the key is neither sent nor reported as missing.
            if (tarszkshcjString.length() != 0 && LoginActivity.listSection.size() != 0) {
                json.put("提案人所在科室或车间", tarszkshcjString);
                mIsNull2 = tarszkshcjString;
            }
            if ((tarszkshcjString.length() == 0) && LoginActivity.listSection.size() != 0) {
                mIsNull = "提案人所在科室或车间不能为空\n";
            }
            // 上传提案人工号；
            if (targhString.length() != 0)
                json.put("提案人工号", targhString);
            if (targhString.length() == 0) {
                mIsNull = mIsNull + "员工编号不能为空\n";
            }
            // A recommended person is sent as a "true" marker plus the entered email.
            if (propulsionPeopleString.length() != 0) {
                json.put("推荐推进人", "true");
                json.put("推荐推进人邮箱号", propulsionPeopleString);
                mIsNull2 = mIsNull2 + propulsionPeopleString;//临时保存使用;
            }
            if (isCompleted.length() != 0)
                json.put("是否已实施完成", isCompleted);
            // The propulsion unit applies only when the proposal is not completed. The
            // implementation unit is required only when it is completed, but orgID is sent
            // whenever one has been chosen.
            if ((propulsionUnitString.length() != 0) && isCompleted.equals("false")) {
                json.put("推进单位", tuijinorgID);
                mIsNull2 = mIsNull2 + tuijinorgID;
            }
            if ((propulsionUnitString.length() == 0) && (isCompleted.equals("false"))) {
                mIsNull = mIsNull + "推进单位不能为空\n";
            }

            if (tamcString.length() != 0) {
                json.put("提案名称", tamcString);
                mIsNull2 = mIsNull2 + tamcString;
            }
            if (tamcString.length() == 0) {
                mIsNull = mIsNull + "提案名称不能为空\n";
            }
            if (gsqxzString.length() != 0) {
                json.put("改善前现状", gsqxzString);
                mIsNull2 = mIsNull2 + gsqxzString;
            }

            if (gsqxzString.length() == 0) {
                mIsNull = mIsNull + "改善前现状不能为空\n";
            }
            if (gsjyString.length() != 0) {
                json.put("改善建议", gsjyString);
                mIsNull2 = mIsNull2 + gsjyString;
            }

            if (gsjyString.length() == 0) {
                mIsNull = mIsNull + "改善建议不能为空\n";
            }
            if (gshyjhgString.length() != 0) {
                json.put("改善后预计效果", gshyjhgString);
                mIsNull2 = mIsNull2 + gshyjhgString;
            }
            if (gshyjhgString.length() == 0) {
                mIsNull = mIsNull + "改善后预计效果不能为空\n";
            }
            if (orgID.length() != 0) {
                json.put("实施落地单位", orgID);
                mIsNull2 = mIsNull2 + orgID;
            }
            if ((isCompleted.trim().equals("true")) && (orgID.length() == 0)) {
                mIsNull = mIsNull + "实施落地单位不能为空\n";
            }
            if (hqryString.length() != 0) {
                json.put("会签人员", hqryString);
            }

            // The agent is sent only when it is exactly 6 characters long, while only an empty
            // value is reported as missing. A value of any other length is therefore neither sent
            // nor reported.
            if (daili.length() != 0 && daili.length() == 6) {
                json.put("代理人", daili);
                mIsNull2 = mIsNull2 + daili;
            }
            if (daili.length() == 0) {
                mIsNull = mIsNull + "代理人邮箱号不能为空\n";
            }

            // A general amount above 0 makes the pledge checkbox and the data source required.
            // With no general amount, neither key is sent.
            if (ybyx > 0) {
                if (shengmingCheckBoxString.trim().equals("") || shengmingCheckBoxString.trim().equals("false")) {
                    mIsNull = mIsNull + "\n本人承诺不能为空";
                }
                if (shengmingCheckBoxString.length() != 0)
                    json.put("声明", shengmingCheckBoxString);
                if (shengmingString.trim().equals("")) {
                    mIsNull = mIsNull + "\n数据来源不能为空";
                }
                if (!shengmingString.trim().equals("")) {
                    json.put("数据来源", shengmingString);
                }
            }
        } catch (Exception e) {
        }
        // With no network, the buttons are restored here. The sending branches below also require
        // flag to be true, so no request is made, but the validation dialogs can still appear.
        boolean flag = CheckNetwork.checkNetworkAvailable(MainActivity.this);//判断手机网络是否连接；
        if (!flag) {
            Toast.makeText(MainActivity.this, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
            mBtnSave.setClickable(true);
            mBtnSubmit.setClickable(true);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSave.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("提交");
            mBtnSave.setText("临时保存");
        }
        Map<String, Object> map = new HashMap<String, Object>();//map
        // mIsNull's length is always 0 or more, so missing required fields do not block a
        // temporary save; only an all-empty mIsNull2 does. This request also carries WFNodeID, and
        // its WFNodeOperationID value differs from the one used for submit.
        if ((submitOrsave == 1) && (mIsNull.trim().length() >= 0) && (flag == true) && (mIsNull2.trim().length() != 0)) {
            //临时保存标识；
            map.put("WFID", "914");
            map.put("WFNodeOperationID", "960");
            map.put("WFNodeID", "12843");
            map.put("MainData", json);
            JSONObject jsonObject = new JSONObject(map);
            submitData(AllConstant.ADVICEURLNEW, jsonObject.toString(),
                    LoginActivity.Token);

        } else if ((submitOrsave == 2) && mIsNull.trim().length() == 0 && (flag == true)) {

            map.put("WFID", "914");
            map.put("WFNodeOperationID", "12586");
            map.put("MainData", json);
            JSONObject jsonObject = new JSONObject(map);
            submitData(AllConstant.ADVICEURLNEW, jsonObject.toString(),
                    LoginActivity.Token);
        } else if ((submitOrsave == 2) && mIsNull.trim().length() != 0) {
            Tips("提示", mIsNull, "确定", "", 0);
            mBtnSave.setClickable(true);
            mBtnSubmit.setClickable(true);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSave.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("提交");
            mBtnSave.setText("临时保存");
        } else if ((submitOrsave == 1) && (mIsNull2.trim().length() == 0)) {
            Tips("提示", "临时保存的数据不能全部为空", "确定", "", 0);
            mBtnSave.setClickable(true);
            mBtnSubmit.setClickable(true);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSave.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("提交");
            mBtnSave.setText("临时保存");

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 123 is the return from the app settings screen opened by goToAppSetting. The
        // permission is checked again, and the settings dialog is either shown again or dismissed.
        switch (requestCode) {
            case 123:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int check = ContextCompat.checkSelfPermission(this, permissions[0]);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        showDialogTipUserGoToAppSetting();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                break;
            // On cancel, the Uri prepared for the camera is deleted. Otherwise the photo is
            // decoded at reduced size, and a failed decode leaves the slot unchanged.
            case IMAGE_PICK_CAMERA:
                //拍照
                if (resultCode == RESULT_CANCELED) {//用户点击取消
                    ImageUtils.deleteImageUri(this, ImageUtils.imageUriFromCamera);
                } else {
                    Uri imageUri = ImageUtils.imageUriFromCamera;
                    Bitmap img = null;
                    if (imageUri != null) {
                        try {
                            img = getBitmapFromUri(MainActivity.this, imageUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (img == null) {
                        break;
                    }
                    // The thumbnail is loaded by Picasso straight from the Uri at 100×140. The
                    // stored bytes are a PNG encoding of the reduced bitmap, and PNG is lossless,
                    // so the quality value 100 has no effect. Because of this the size is not
                    // bounded by compressImage's JPEG target.
                    switch (flag) {
                        case 1:

                            Picasso.with(this).load(imageUri)
                                    .resize(100, 140)
                                    .into(mImageViewybyxxyfjtj);
                            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                            img.compress(Bitmap.CompressFormat.PNG, 100, baos1);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            by1 = baos1.toByteArray();

                            break;
                        case 2:
                            Picasso.with(this).load(imageUri)
                                    .resize(100, 140)
                                    .into(mImageViewwljylyxxyfjtj);
                            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                            img.compress(Bitmap.CompressFormat.PNG, 100, baos2);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            by2 = baos2.toByteArray();
                            break;
                        case 3:
                            Picasso.with(this).load(imageUri)
                                    .resize(100, 140)
                                    .into(mImageViewwxxydfjtj);
                            ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                            img.compress(Bitmap.CompressFormat.PNG, 100, baos3);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            by3 = baos3.toByteArray();

                            break;
                        case 4:
                            Picasso.with(this).load(imageUri)
                                    .resize(100, 140)
                                    .into(mImageViewgsqxzfjzc);
                            ByteArrayOutputStream baos4 = new ByteArrayOutputStream();
                            img.compress(Bitmap.CompressFormat.PNG, 100, baos4);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            by4 = baos4.toByteArray();

                            break;
                        case 5:
                            Picasso.with(this).load(imageUri)
                                    .resize(100, 140)
                                    .into(mImageViewgsjyfjzc);
                            ByteArrayOutputStream baos5 = new ByteArrayOutputStream();
                            img.compress(Bitmap.CompressFormat.PNG, 100, baos5);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            by5 = baos5.toByteArray();

                            break;
                        default:
                            break;
                    }

                }

                break;
            // A cancelled pick returns before super.onActivityResult is called. Otherwise the
            // image Uri is taken from the result intent and handled like a camera photo.
            case IMAGE_PICK_PHOTO:
                //读取相册缩放图片
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                Uri imageUri = data.getData();
                Bitmap img = null;
                if (imageUri != null) {
                    try {
                        img = getBitmapFromUri(MainActivity.this, imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (img == null) {
                    break;
                }
                switch (flag) {
                    case 1:

                        Picasso.with(this).load(imageUri)
                                .resize(100, 140)
                                .into(mImageViewybyxxyfjtj);
                        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                        img.compress(Bitmap.CompressFormat.PNG, 100, baos1);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                        by1 = baos1.toByteArray();

                        break;
                    case 2:
                        Picasso.with(this).load(imageUri)
                                .resize(100, 140)
                                .into(mImageViewwljylyxxyfjtj);
                        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        img.compress(Bitmap.CompressFormat.PNG, 100, baos2);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                        by2 = baos2.toByteArray();
                        break;
                    case 3:
                        Picasso.with(this).load(imageUri)
                                .resize(100, 140)
                                .into(mImageViewwxxydfjtj);
                        ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                        img.compress(Bitmap.CompressFormat.PNG, 100, baos3);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                        by3 = baos3.toByteArray();

                        break;
                    case 4:
                        Picasso.with(this).load(imageUri)
                                .resize(100, 140)
                                .into(mImageViewgsqxzfjzc);
                        ByteArrayOutputStream baos4 = new ByteArrayOutputStream();
                        img.compress(Bitmap.CompressFormat.PNG, 100, baos4);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                        by4 = baos4.toByteArray();

                        break;
                    case 5:
                        Picasso.with(this).load(imageUri)
                                .resize(100, 140)
                                .into(mImageViewgsjyfjzc);
                        ByteArrayOutputStream baos5 = new ByteArrayOutputStream();
                        img.compress(Bitmap.CompressFormat.PNG, 100, baos5);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                        by5 = baos5.toByteArray();

                        break;
                    default:
                        break;
                }

                break;
        }
        // Passes every result on to the superclass, including the request codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调整图片大小和质量
     *
     * @param activity
     * @param imageUri
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Bitmap getBitmapFromUri(Activity activity, Uri imageUri) throws FileNotFoundException,
            IOException {
        InputStream input = activity.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // The decoder reports -1 for the size when the stream is not a readable image, and null is
        // returned then.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be + 3;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = activity.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return compressImage(bitmap);
    }

    /**
     * The loop runs while length / 1024 > 100, which means it stops only below 103424 bytes. After
     * reset, each pass encodes at the current quality and then lowers it by 10. The first pass
     * repeats quality 100, then 90, 80 and so on. The result is the JPEG decoded back into a new
     * bitmap.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩

            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    //弹出提示，要求用户同意存储权限
    private void showDialogTipUserRequestPermission() {

        // The dialog cannot be dismissed. "取消" finishes the activity, and "立即开启" asks for the
        // permission.
        new AlertDialog.Builder(this)
                .setTitle("存储权限申请")
                .setMessage("由于提案改善需要用到照片存储功能需要开通权限；否则，您将无法正常使用提案改善！")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false).show();
    }

    private void startRequestPermission() {
        // Request code 64 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 64);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only index 0 is checked because a single permission is requested.
        if (requestCode == 64 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //判断是否勾选禁止后不再询问；
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                if (!b) {
                    //该弹框显示告知用户禁止后权限将不可用
                    showDialogTipUserGoToAppSetting();
                } else {
                    //返回其上个界面；
                    finish();
                }
            }
        }
    }

    private void showDialogTipUserGoToAppSetting() {
        // Kept in the dialog field so that returning from settings with the permission granted can
        // close it.
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限申请")
                .setMessage("请在-应用设置-应用权限，允许提案改善使用存储权限来保证正常使用")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //返回其上个界面；
                        finish();
                    }
                })
                .setCancelable(false).show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for a result so that onActivityResult case 123 can check the permission again.
        startActivityForResult(intent, 123);
    }

    /**
     * 提交提案主题数据
     *
     * @param url
     * @param json
     */
    private void submitData(String url, String json, String token) {
        // Posts the JSON asynchronously with OkHttp, sending the app ID, app key and login token
        // as headers. The callbacks run off the main thread, so button changes are posted back
        // with runOnUiThread.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("appID", AllConstant.APPID)
                .addHeader("appKey", AllConstant.APPKEY)
                .addHeader("token", token)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnSave.setClickable(true);
                        mBtnSubmit.setClickable(true);
                        mBtnSubmit.setVisibility(View.VISIBLE);
                        mBtnSave.setVisibility(View.VISIBLE);
                        mBtnSubmit.setText("提交");
                        mBtnSave.setText("临时保存");
                    }
                });
                Snackbar.make(mBtnSubmit, e.getMessage().trim(), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // JsonCode 0 opens the all-proposals screen and closes this one. Any other code
                // restores the buttons and shows the server's JsonMessage. A body that is not JSON
                // is handled in the JSONException branch.
                String result = response.body().string();
                Log.i("submit=", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("JsonCode") == 0) {//提交成功，跳转至所有提案界面；
                        Intent intent = new Intent(MainActivity.this, QueryActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnSave.setClickable(true);
                                mBtnSubmit.setClickable(true);
                                mBtnSubmit.setVisibility(View.VISIBLE);
                                mBtnSave.setVisibility(View.VISIBLE);
                                mBtnSubmit.setText("提交");
                                mBtnSave.setText("临时保存");
                            }
                        });
                        Snackbar.make(mBtnSubmit, jsonObject.getString("JsonMessage").trim(), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnSave.setClickable(true);
                            mBtnSubmit.setClickable(true);
                            mBtnSubmit.setVisibility(View.VISIBLE);
                            mBtnSave.setVisibility(View.VISIBLE);
                            mBtnSubmit.setText("提交");
                            mBtnSave.setText("临时保存");
                        }
                    });
                    Snackbar.make(mBtnSubmit, e.getMessage().trim(), Snackbar.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Anything other than the "not completed" button counts as completed. That includes a cleared
     * group, because getCheckedRadioButtonId returns -1 then. The two states show opposite
     * sections: the completed details, or the propulsion-unit card.
     */
    private class RadioGroupListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int index = group.getCheckedRadioButtonId();
            if (index == radioBtnNoFinished.getId()) {
                llHind.setVisibility(View.GONE);
                isCompleted = "false";
                mCVTjdw.setVisibility(View.VISIBLE);
            } else {
                llHind.setVisibility(View.VISIBLE);
                isCompleted = "true";
                mCVTjdw.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 判断是否更新
     */
    public String htmlStr;

    /**
     * Fetches the app list with its own app ID headers. A failure is ignored, which leaves the
     * update fields empty.
     */
    public void getApkData(String url) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("appID", AllConstant.APKAPPID)
                .addHeader("appKey", AllConstant.APKAPPKEY)
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback()

        {
            @Override
            public void onFailure(final Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException

            {
                htmlStr = response.body().string();
                Log.i("htmlStr===", htmlStr);
                try {
                    JSONObject json = new JSONObject(htmlStr);

                    if (json.getInt("JsonCode") == 0) {
                        String resultjson = json.getString("Result");
                        JSONArray jsonArray = new JSONArray(resultjson);
                        if (jsonArray.length() > 0) {

                            // Scans every entry and keeps the fields of the one named 提案改善. If
                            // several match, the last one wins. These fields are written from
                            // OkHttp's thread.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                if (jsonObject.getString("应用名称").equals("提案改善")) {
                                    apkurl = jsonObject.getString("应用附件");
                                    apkVersion = jsonObject.getString("应用版本");
                                    updateContent = jsonObject.getString("更新内容");
                                    Log.i("apkurl==", apkurl);
                                    Log.i("apkVersion==", apkVersion);
                                }

                            }
                            // The dialog is shown through runOnUiThread only when the listed
                            // version is newer and has a URL.
                            if ((compareVersion(apkVersion) > 0) && (!(apkurl.equals("")))) {//本地版本比较低时才更新；
                                //在子线程中调用runonuithread函数，回到主线程中弹出更新提示；
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Tips("更新提醒", updateContent, "现在更新", "暂不更新", 1);
                                    }
                                });
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }
        });
    }

}

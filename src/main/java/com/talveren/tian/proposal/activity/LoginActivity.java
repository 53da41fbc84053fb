/*
 * Signs a user in and preloads organisation data before opening the main screen. A login POST,
 * sent either with a typed or saved user ID and password or with an auth code from the launching
 * intent, writes the reply into public static fields. On success it chains a GET of the company's
 * departments and then a GET of the user's department's sections, and each of these fills static
 * arrays and lists. Only the last reply in that chain starts MainActivity and finishes this
 * screen. Every network error, JSON error or nonzero JsonCode goes to showFailure, which shows a
 * Snackbar and resets the button and opening image on the UI thread.
 */
package com.talveren.tian.proposal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.tian.R;
import com.talveren.tian.proposal.model.DepartmentBean;
import com.talveren.tian.proposal.model.ProposalDetails;
import com.talveren.tian.proposal.utils.AllConstant;
import com.talveren.tian.proposal.utils.CheckNetwork;
import com.talveren.tian.proposal.utils.SharedPrefsUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity {
    private EditText mETxtUserName, mETxtPassword;
    public Button mBtnLogin;
    /**
     * Full-screen opening image shown while an automatic login runs; failure paths and skipped
     * auto-logins hide it with View.GONE.
     */
    public ImageView mImgOpening;
    /**
     * Filled from a successful login reply and kept in static fields after this activity finishes;
     * Department and Group are later matched against OrgID values to pick DepartmentName and
     * GroupName.
     */
    public static String userName = "", password = "", UserID = "", UserName = "", EmpID = "",Company = "", Department = "", Group = "", Token="";
    public static String GroupName = "";
    /**
     * Holds index i of the matching entry in the section reply, which is one less than that
     * entry's slot in sectionNameArray because slot 0 holds an empty string.
     */
    public static int GroupPosition = 0;
    public static String DepartmentName = "";
    public static List<ProposalDetails> proposalDetailsList; //提案列表
    /**
     * Read from the launch intent extras in autoLogin; only the exact value "tiancode" triggers an
     * auth-code login.
     */
    private String tiancode = "";
    CoordinatorLayout loginlayout;
    private TextView mTxtTip;

    public static List<DepartmentBean> listDepartment = new ArrayList<>();
    public static List<DepartmentBean> listSection = new ArrayList<>();

    /**
     * Each name and ID array is one slot longer than the server list, with an empty string at
     * index 0 and reply entry i at index i + 1.
     */
    public static String[] departmentNameArray;
    public static String[] departmentIDArray;
    public static String[] sectionNameArray;
    public static String[] sectionIDArray;

    /**
     * Raw body of the most recent GET reply.
     */
    public static String htmlStr;
    /**
     * Request kind last passed to getData or postData: 1 for login, 3 for departments, 2 for
     * sections.
     */
    static int type;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // initView must run first, because autoLogin reads the credentials it puts into the text
        // fields and uses mBtnLogin and mImgOpening.
        initView();
        // A value of 0 means an automatic login is tried; otherwise the opening image is hidden
        // and the flag is reset to 0 so the next launch tries again.
        if (MainActivity.isLogOut == 0) {
            autoLogin();
        } else {
            mImgOpening.setVisibility(View.GONE);
            MainActivity.isLogOut = 0;
        }
    }

    /**
     * 初始化控件
     */
    public void initView() {
        Button btnOption = findViewById(R.id.btn_option);
        btnOption.setVisibility(View.GONE);
        mBtnLogin = findViewById(R.id.btnLogin);
        mETxtUserName = findViewById(R.id.edit_username);
        mETxtPassword = findViewById(R.id.edit_pwd);
        mTxtTip = findViewById(R.id.txtTip);
        mImgOpening = findViewById(R.id.imgOpening);
        loginlayout = findViewById(R.id.loginlayout);

        // An empty string comes back when nothing is saved, and autoLogin treats that as having no
        // stored login.
        mETxtUserName.setText(SharedPrefsUtil.getValue(LoginActivity.this, "USERNAME", ""));
        mETxtPassword.setText(SharedPrefsUtil.getValue(LoginActivity.this, "PASSWORD", ""));
        mImgOpening.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the opening image only shows a wait message; the image stays until
                // changeUI hides it or the screen finishes.
                Toast.makeText(LoginActivity.this,"登录中，请稍后...",Toast.LENGTH_SHORT).show();
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击登录的时候隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The network is checked before the empty-field check, so with no network the
                // fields are not validated.
                if (CheckNetwork.checkNetworkAvailable(LoginActivity.this)) {
                    if (mETxtUserName.getText().toString().equals("") || mETxtPassword.getText().toString().equals("")) {
                        Snackbar.make(mBtnLogin, "邮箱号或者密码不能为空", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Disabling the button blocks repeated taps; only changeUI re-enables it
                        // on failure, because success closes the screen.
                        mBtnLogin.setClickable(false);
                        mBtnLogin.setText("登录中,请稍候");
                        // Credentials are saved before the request is sent, so they are kept even
                        // when login fails and are reused by the next autoLogin.
                        SharedPrefsUtil.putValue(LoginActivity.this, "USERNAME", mETxtUserName.getText().toString());
                        SharedPrefsUtil.putValue(LoginActivity.this, "PASSWORD", mETxtPassword.getText().toString());
                        // The body is built on a new thread, but postData only enqueues the call,
                        // so the network I/O itself runs on OkHttp's threads.
                        new Thread() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("UserID", mETxtUserName.getText().toString());
                                map.put("Password", mETxtPassword.getText().toString());
                                JSONObject jsonObject = new JSONObject(map);
                                // The static userName and password are set only on this manual
                                // path, not by autoLogin.
                                userName = mETxtUserName.getText().toString();
                                password = mETxtPassword.getText().toString();
                                postData(AllConstant.LOGINURL, jsonObject.toString(), 1, "");
                            }
                        }.start();
                    }
                } else {
                    Snackbar.make(mBtnLogin, "网络未连接，请连接网络！", Snackbar.LENGTH_SHORT).show();
                    mImgOpening.setVisibility(View.GONE);
                }
            }
        });
        mTxtTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog("登录须知","1.一定要保证网络畅通，不然提案流程无法实现。\n\n"+"2.用户名可以是（邮箱号），也可以是（E+工号）。" +
                        "当填写的是邮箱号时所对应的密码就是开机密码；当填写的是E+工号时所对应的密码是本人身份证号的后六位。");
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling these lets showFailure and changeUI skip UI work when a reply arrives after the
        // screen is destroyed.
        mBtnLogin = null;
        mImgOpening = null;
    }
    /**
     * Shows a message dialog with one button whose listener does nothing, so tapping it just
     * closes the dialog.
     */
    public void TipsDialog(String tipTitle,String tipString) {
        new AlertDialog.Builder(this).setTitle(tipTitle)
                .setMessage(tipString)
                .setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
               .show();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // There are three routes: extras whose tiancode is "tiancode" log in by AuthCode, extras
        // with any other tiancode just hide the image, and no extras log in with the saved
        // credentials.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.i("bundle", bundle + "");
            try {
                Map<String, String> map = new HashMap<String, String>();
                // When the extras lack "tiancode", getString returns null and equals throws, so
                // control lands in the catch below, which falls back to the saved credentials.
                tiancode = bundle.getString("tiancode");
                String authCode = bundle.getString("authCode");
                if (tiancode.equals("tiancode")) {
                    if (!CheckNetwork.checkNetworkAvailable(this)) {
                        Toast.makeText(this, "网络未连接，请连接网络", Toast.LENGTH_SHORT).show();
                        mBtnLogin.setClickable(true);
                        mImgOpening.setVisibility(View.GONE);
                    } else {
                        mImgOpening.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        map.put("AuthCode", authCode);
                        JSONObject jsonObject = new JSONObject(map);
                        postData(AllConstant.LOGINURL, jsonObject.toString(), 1, "");
                    }
                } else {
                    mImgOpening.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // With either saved value empty, no request is sent and the login form is left
                // visible.
                if (SharedPrefsUtil.getValue(LoginActivity.this, "USERNAME", "").length()==0 || SharedPrefsUtil.getValue(LoginActivity.this, "PASSWORD", "").length()==0) {
                    mImgOpening.setVisibility(View.GONE);
                } else {
                    mImgOpening.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    Map<String, String> map = new HashMap<String, String>();
                    // Reads the text fields, which initView filled from the same saved values.
                    map.put("UserID", mETxtUserName.getText().toString());
                    map.put("Password", mETxtPassword.getText().toString());
                    JSONObject jsonObject = new JSONObject(map);
                    postData(AllConstant.LOGINURL, jsonObject.toString(), 1, "");

                }
            }
        } else {
            if (SharedPrefsUtil.getValue(LoginActivity.this, "USERNAME", "").length()==0 || SharedPrefsUtil.getValue(LoginActivity.this, "PASSWORD", "").length()==0) {
                mImgOpening.setVisibility(View.GONE);
            } else {
                // This request is enqueued before the network check below, so with no network its
                // failure also reaches showFailure.
                Map<String, String> map = new HashMap<String, String>();
                map.put("UserID", mETxtUserName.getText().toString());
                map.put("Password", mETxtPassword.getText().toString());
                JSONObject jsonObject = new JSONObject(map);
                postData(AllConstant.LOGINURL, jsonObject.toString(), 1, "");
            }
            if (!CheckNetwork.checkNetworkAvailable(this)) {
                mImgOpening.setVisibility(View.GONE);
                Snackbar.make(mBtnLogin, "网络未连接，请连接网络！", Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * get方式获取url地址数据
     * @param url
     * @param json
     * @param getType
     */
    public void getData(String url, String json, final int getType, String token) {
		// Sends a GET with appID and appKey headers, and adds a token header only when token is
		// non-empty.
		type = getType;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request;
        if (token.length()==0) {
            request = new Request.Builder().url(url)
                    .addHeader("appID", AllConstant.APPID)
                    .addHeader("appKey", AllConstant.APPKEY)
                    .build();
        } else {
            request = new Request.Builder().url(url)
                    .addHeader("appID", AllConstant.APPID)
                    .addHeader("appKey", AllConstant.APPKEY)
                    .addHeader("token", token)
                    .build();
        }

        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the UI thread, so UI changes go through the
        // runOnUiThread calls in showFailure and changeUI.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // IOException messages can be null, so a fixed text stands in for them.
                showFailure(e.getMessage() == null ? "网络异常" : e.getMessage().trim());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept in htmlStr for parsing and
                // logging.
                htmlStr = response.body().string();
                Log.i("htmlStr===", htmlStr);
                try {
					JSONObject json = new JSONObject(htmlStr);
					int errorid = json.getInt("JsonCode");
					// A nonzero JsonCode shows the whole trimmed body, whereas postData shows only
					// JsonMessage.
					if (errorid == 0) {
						String resultjson = json.getString("Result");
						// Result holds a JSON string that is parsed a second time as an array.
						JSONArray jsonArray = new JSONArray(resultjson);
						if (jsonArray.length() >= 0) {
							switch (getType) {
								case 2:
									// With three organisations in the reply, both arrays get
									// length 4, with "" at index 0 and the three entries at
									// indexes 1 to 3.
									sectionNameArray = new String[jsonArray.length() + 1];
									sectionIDArray = new String[jsonArray.length() + 1];
									sectionNameArray[0] = "";
									sectionIDArray[0] = "";
									// Clearing before refilling keeps a second login from
									// appending duplicates to the shared static list.
									LoginActivity.listSection.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = (JSONObject) jsonArray.get(i);
										DepartmentBean departmentBean = new DepartmentBean(jsonObject.getString("OrgID"),
												jsonObject.getString("OrgName"), jsonObject.getString("OrgLevel"),
												jsonObject.getString("ParentOrg"));
										listSection.add(departmentBean);
										sectionNameArray[i + 1] = jsonObject.getString("OrgName");
										sectionIDArray[i + 1] = jsonObject.getString("OrgID");
										// If several entries match Group, the last one wins for
										// both GroupName and GroupPosition.
										if (Group.equals(jsonObject.getString("OrgID"))) {
											GroupName = jsonObject.getString("OrgName");
											GroupPosition = i;
										}
									}
									// 跳转到主页面
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
									break;
								case 3:
									departmentNameArray = new String[jsonArray.length() + 1];
									departmentIDArray = new String[jsonArray.length() + 1];
									departmentNameArray[0] = "";
									departmentIDArray[0] = "";
									LoginActivity.listDepartment.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = (JSONObject) jsonArray.get(i);
										DepartmentBean departmentBean = new DepartmentBean(jsonObject.getString("OrgID"),
												jsonObject.getString("OrgName"), jsonObject.getString("OrgLevel"),
												jsonObject.getString("ParentOrg"));
										listDepartment.add(departmentBean);
										departmentNameArray[i + 1] = jsonObject.getString("OrgName");
										departmentIDArray[i + 1] = jsonObject.getString("OrgID");
										// DepartmentName stays at its previous value when no OrgID
										// matches Department.
										if (Department.equals(jsonObject.getString("OrgID"))) {
											DepartmentName = jsonObject.getString("OrgName");
										}
									}
									// The section request starts only after the department arrays
									// are filled, so both sets are complete before MainActivity
									// opens; it sends no token.
									getData(AllConstant.ORGANIZATIONURL + Department, "", 2, "");
									break;
							}
						} else {
							showFailure(json.getString("JsonMessage").trim());
						}
					} else {
						showFailure(htmlStr.trim());
					}
				} catch (JSONException e) {
					showFailure(e.getMessage().trim());
				}
            }
        });
    }

    /**
     * Post方式获取数据
     *
     * @param url
     * @param json
     * @param postType
     */
    public void postData(String url, String json, final int postType, String token) {
		type = postType;
        OkHttpClient okHttpClient = new OkHttpClient();
        // The JSON text becomes the request body with the UTF-8 JSON media type.
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request;
        if (token.length()==0) {
            request = new Request.Builder().url(url)
                    .addHeader("appID", AllConstant.APPID)
                    .addHeader("appKey", AllConstant.APPKEY)
                    .post(requestBody)
                    .build();
        } else {
	        request = new Request.Builder().url(url)
                    .addHeader("appID", AllConstant.APPID)
                    .addHeader("appKey", AllConstant.APPKEY)
                    .addHeader("token", token)
                    .post(requestBody)
                    .build();
        }
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showFailure(e.getMessage() == null ? "网络异常" : e.getMessage().trim());
            }

            @Override
            public void onResponse(Response response) throws IOException {
				String responseResult = response.body().string();
				// 登录响应中含有Token，不记录响应内容
				Log.i("Successful=", "length " + responseResult.length());
				try {
					JSONObject responseJson = new JSONObject(responseResult);
					if (responseJson.getInt("JsonCode") == 0) {
						switch (postType) {
							case 1:
								// getString throws JSONException when a field is missing; fields
								// assigned before that point keep their new values while
								// showFailure runs.
								UserID = responseJson.getString("UserID").trim();
								UserName = responseJson.getString("UserName").trim();
								EmpID = responseJson.getString("EmpID").trim();
								Company = responseJson.getString("Company");
								Department = responseJson.getString("Department");
								Group = responseJson.getString("Group");
								Token = responseJson.getString("Token");
								// Company is appended after "//"; the Token just received is not
								// passed on, so this request has no token header.
								getData(AllConstant.DEPARTMENTURL+ "//" + Company, "", 3, "");
								break;
						}
					} else {
						showFailure(responseJson.getString("JsonMessage").trim());
					}
				} catch (JSONException e) {
					showFailure(e.getMessage().trim());
				}
            }
        });
    }

    /**
     * 请求失败时提示（界面已关闭则不提示），并恢复登录状态
     */
    private void showFailure(final String message) {
        // The Snackbar is anchored to the login button and is skipped once onDestroy has cleared
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBtnLogin != null) {
                    Snackbar.make(mBtnLogin, message, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // changeUI posts its own Runnable, so both run on the UI thread in posting order: message
        // first, then the reset.
        changeUI();
    }

    /**
     * 登录结束后改变状态
     */
    private void changeUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After onDestroy the views are gone, so the reset stops here instead of touching
                // them.
                if (mBtnLogin == null) return;
                mBtnLogin.setClickable(true);
                mBtnLogin.setText("登录");
                mImgOpening.setVisibility(View.GONE);
            }
        });
    }
}

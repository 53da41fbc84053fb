/*
 * Collects a feedback form with three required text fields and submits it through two chained
 * Volley POSTs. The first is a login with the credentials in postLoginData, which returns a token,
 * and the second is the submission carrying that token. dealLoginData hands the token to postData,
 * and dealData closes the screen when JsonCode is 0. Every request error or unreadable response
 * along the chain ends in allowRetry. One RequestQueue, created in onCreate, serves both requests
 * and is stopped in onDestroy.
 */
package com.talveren.tian.proposal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.talveren.tian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends Activity {
    private EditText mETxtException, mETxtSuggest, mETxtPhone;
    private Button mBtnSubmit;
    private RequestQueue queue;
    /**
     * Both endpoints are public static fields, so any class can read or reassign them before a
     * submit.
     */
    public static String LOGINURL = "https://api.workflow.example/wfApi/api/login"; //正式
    public static String ADVICEURL = "https://api.workflow.example/wfapi/api/Business";//正式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        // The queue belongs to this activity, and onDestroy stops it.
        queue = Volley.newRequestQueue(this);
        mETxtException = findViewById(R.id.eTxtExcption);
        mETxtSuggest = findViewById(R.id.eTxtSuggest);
        mETxtPhone = findViewById(R.id.eTxtPhone);
        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected, so a field holding just spaces passes
                // the check.
                if (mETxtException.getText().toString().equals("") || mETxtSuggest.getText().toString().equals("") ||
                        mETxtPhone.getText().toString().equals("")) {
                    Toast.makeText(SuggestActivity.this, "建议或者发现的异常以及手机品牌型号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled before the two chained requests so repeated taps do
                    // not submit twice. It becomes clickable again when a request or its response
                    // fails, or the submit returns a non-zero JsonCode.
                    mBtnSubmit.setClickable(false);
                    mBtnSubmit.setText("提交中，请稍后...");
                    postLoginData();
                }
            }
        });
    }

    //Volley框架POST请求，登录获取token后提交反馈
    private void postLoginData() {
        // The login body is built from this fixed pair of values rather than from the signed-in
        // user's login, so the token belongs to that account.
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserID", "YOUR_USER_ID");
        map.put("Password", "YOUR_PASSWORD");
        JSONObject mJsonObject = new JSONObject(map);
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, LOGINURL, mJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //json返回数据
                        try {
                            dealLoginData(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // When the login response has no Token, the whole response is shown as
                            // a toast.
                            Toast.makeText(SuggestActivity.this, response + "", Toast.LENGTH_SHORT).show();
                            allowRetry();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                allowRetry();
            }
        }) { //加请求头
            // The login request carries only the app headers; the token header is added only on
            // the submit request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appID", "YOUR_APP_ID");
                params.put("appKey", "YOUR_APP_KEY");
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }

    private void dealLoginData(JSONObject response) throws JSONException {
        // A missing Token throws JSONException, which the listener catches and turns into
        // allowRetry.
        String token = response.getString("Token");
        postData(token);
    }

    private void postData(final String token) {
        // The map holds Object values so that MainData stays a nested JSON object inside the body
        // rather than becoming a string.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("异常", mETxtException.getText().toString());
            jsonData.put("建议", mETxtSuggest.getText().toString());
            jsonData.put("手机品牌及型号", mETxtPhone.getText().toString());
            // The email field is added only when a UserID is set, while the employee number is
            // always put; org.json removes a key whose value is null, so a null EmpID leaves that
            // field out.
            if (LoginActivity.UserID != null && !LoginActivity.UserID.equals("")) {
                jsonData.put("邮箱号", LoginActivity.UserID);
            }
            jsonData.put("工号", LoginActivity.EmpID);
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the request still goes out with
            // whatever fields were added before it.
            e.printStackTrace();
        }
        // Both workflow IDs are sent as JSON strings, not numbers.
        map.put("WFID", "3527");
        map.put("WFNodeOperationID", "15370");
        map.put("MainData", jsonData);
        JSONObject mJsonObject = new JSONObject(map);
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ADVICEURL, mJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //json返回的数据
                        try {
                            dealData(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            allowRetry();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                allowRetry();
            }
        }) { //加请求头
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appID", "YOUR_APP_ID");
                params.put("appKey", "YOUR_APP_KEY");
                params.put("token", token);
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * 提交失败后恢复按钮，可以重新提交
     */
    private void allowRetry() {
        mBtnSubmit.setClickable(true);
        mBtnSubmit.setText("提交失败，重新提交");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads once the screen is gone.
        queue.stop();
    }

    private void dealData(JSONObject response) throws JSONException {
        // A missing JsonCode, or a missing JsonMessage on a non-zero code, throws here and leads
        // to allowRetry through the caller's catch.
        int JsonCode = response.getInt("JsonCode");
        if (JsonCode == 0) {
            Toast.makeText(SuggestActivity.this, "提交成功，感谢您宝贵的反馈！", Toast.LENGTH_SHORT).show();
            // On success the screen closes, so the button is never re-enabled.
            finish();
        } else {
            Toast.makeText(SuggestActivity.this, response.getString("JsonMessage"), Toast.LENGTH_SHORT).show();
            allowRetry();
        }
    }

}

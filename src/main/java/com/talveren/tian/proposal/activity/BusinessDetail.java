/*
 * Shows the processing history of one proposal, identified by QueryActivity.id, and lets the user
 * update or close it. onCreate sets up the views and calls getData. getData's OkHttp callback
 * parses the server's "Result" array into ProposalDetails entries, then on the UI thread installs
 * the adapter and uses the first and last operations to decide whether to show the option button.
 * The button's popup either opens UpdateProposalActivity or builds a close request and hands it to
 * postCloseData, which returns to MainActivity when the server reports JsonCode 0. The entry list,
 * its length and the raw response body are shared between the network callbacks and the UI-thread
 * runnables.
 */
package com.talveren.tian.proposal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.tian.R;
import com.talveren.tian.proposal.adapter.ProposalDetailAdapter;
import com.talveren.tian.proposal.model.ProposalDetails;
import com.talveren.tian.proposal.utils.AllConstant;
import com.talveren.tian.proposal.utils.CheckNetwork;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list screen is reused through the allproposal layout, with its title replaced by the detail
 * title.
 */
public class BusinessDetail extends Activity {
    private TextView mTxtTitle,mTxtTips;
    private RecyclerView recyclerView;
    /**
     * Filled on the OkHttp callback thread and read afterwards by a runnable posted to the UI
     * thread; getData clears it before each request.
     */
    private List<ProposalDetails>mProposalDetailsList=new ArrayList<>();
    private ProposalDetailAdapter mProposalDetailAdapter;
    /**
     * Entry count from the last non-empty response; the visibility check uses len-1 to reach the
     * latest operation.
     */
    private int len=0;
    Button mBtnOption;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allproposal);
        mTxtTitle=findViewById(R.id.txtTitle);
        mTxtTips=findViewById(R.id.txt_tip);
        mTxtTitle.setText("提案详情");
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager lm=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // The URL is the query base, a slash and the current proposal id, so QueryActivity.id must
        // already be set when this screen opens.
        getData(AllConstant.QUERYPROPOSAL+"/"+QueryActivity.id);
        mBtnOption=findViewById(R.id.btn_option);
        // Hidden by default and made visible only when the loaded history ends in a state that
        // allows further operations.
        mBtnOption.setVisibility(View.GONE);
        mBtnOption.setText("操作");
        mBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(BusinessDetail.this, mBtnOption);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.main, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.update:
                                // Opens the update screen without extras and finishes this one, so
                                // returning does not come back to a stale history.
                                Intent intent =new Intent(BusinessDetail.this,UpdateProposalActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.close:
                                // With no network the close request is never built and only a
                                // Snackbar is shown.
                                boolean flag=CheckNetwork.checkNetworkAvailable(BusinessDetail.this);
                                if(!flag){
                                    Snackbar.make(mTxtTitle,"网络异常",Snackbar.LENGTH_SHORT).show();
                                }else{
                                    // The request body holds BusinessID, the fixed WFID and
                                    // WFNodeOperationID strings, and a MainData object carrying
                                    // the logged-in employee id under a single key.
                                    Map<String ,Object>map=new HashMap<>();
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("提案人工号", LoginActivity.EmpID);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("BusinessID",QueryActivity.id);
                                    map.put("WFID","914");
                                    map.put("WFNodeOperationID","13717");
                                    map.put("MainData",json);
                                    // Building from the map nests the MainData JSONObject as an
                                    // object value instead of a string.
                                    JSONObject jsonObject=new JSONObject(map);
                                    postCloseData(AllConstant.ADVICEURLNEW,jsonObject.toString(),LoginActivity.Token);
                                }
                                break;
                        }
                        // Returning true consumes the click for every item, including ids not
                        // handled by the switch.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }
    /**
     * Holds the raw body of the most recent getData response; the error branch shows it as the
     * Snackbar text.
     */
    public String  htmlStr;
    public void getData(String url) {
        // Clearing first keeps repeated calls from appending a second copy of the history.
        mProposalDetailsList.clear();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("appID",AllConstant.APPID)
                .addHeader("appKey",AllConstant.APPKEY)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(mTxtTitle,"网络异常",Snackbar.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept in htmlStr for logging, parsing
                // and the error message.
                htmlStr=response.body().string();
                Log.i("htmlStr===",htmlStr);
                try {
                    JSONObject json=new JSONObject(htmlStr);
                    // Any JsonCode other than 0 falls through to showing the whole response body.
                    int jsonCode=json.getInt("JsonCode");
                    if(jsonCode==0){
                        String resultjson=json.getString("Result");
                        JSONArray jsonArray=new JSONArray(resultjson);
                        // An empty Result array skips the UI update and shows the server's
                        // JsonMessage instead.
                        if(jsonArray.length()>0){
                            len=jsonArray.length();
                            for(int i = 0; i <jsonArray.length() ; i++){
                                JSONObject jsonObject =(JSONObject)jsonArray.get(i);
                                String remark= jsonObject.getString("Remark");
                                String firstStr="";
                                String lastStr="";
                                // A JSON null read through getString arrives as the text "null",
                                // so it is treated like an empty remark. The first and last
                                // characters are taken only for non-empty text, because substring
                                // would fail on "".
                                if(!remark.equals("null")&&!remark.equals("")){
                                    firstStr=remark.substring(0, 1);
                                    lastStr=remark.substring( remark.length()-1,remark.length());
                                }
                                if(remark.equals("null")||remark.equals("")){
                                    remark="无";
                                }
                                // A remark wrapped in angle brackets, such as "<p>ok</p>", is
                                // replaced with the same "无" placeholder as an empty remark.
                                if(firstStr.equals("<")&&lastStr.equals(">")){
                                    remark="无";
                                }
                                // Millisecond value inside the parentheses, shifted back by 8 hours
                                String date=jsonObject.getString("OperationDate");
                                // Takes the digits between the parentheses. For example
                                // "(1500000000000)" gives 1500000000000, minus 8*60*60*1000 =
                                // 28800000, which is 1499971200000.
                                String timeStr=date.substring(date.indexOf("(")+1, date.indexOf(")"));
                                long t=Long.parseLong(timeStr)-8*60*60*1000;
                                Date d = new Date(t);
                                // The pattern is applied in the device's default time zone after
                                // the fixed 8-hour shift.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Constructor order is time, "由 " plus staff, the operation, and
                                // "意见:" plus remark; the visibility checks below read the third
                                // value through getOperation.
                                mProposalDetailsList.add(new ProposalDetails(sdf.format(d),"由 "+jsonObject.getString("OperationStaff")+"  ",jsonObject.getString("Operation"),"意见:"+remark));
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A new adapter is attached on every load rather than reusing
                                    // the previous one.
                                    mProposalDetailAdapter = new ProposalDetailAdapter(BusinessDetail.this, mProposalDetailsList);
                                    recyclerView.setAdapter(mProposalDetailAdapter);
                                    mProposalDetailAdapter.notifyDataSetChanged();
                                    mTxtTips.setVisibility(View.GONE);
                                    mTxtTitle.setText("受理编号["+QueryActivity.id+"]的流程");
                                    // && binds tighter than ||, so the button shows when the
                                    // history goes from submission to rejection, or from temporary
                                    // save to rejection, or when the last step is an intervention
                                    // or a temporary save.
                                    if(mProposalDetailsList.get(0).getOperation().equals("提交移动提案")&&
                                            mProposalDetailsList.get(len-1).getOperation().equals("驳回（需注明理由）")||
                                            mProposalDetailsList.get(0).getOperation().equals("临时保存")&&
                                                    mProposalDetailsList.get(len-1).getOperation().equals("驳回（需注明理由）")||
                                            mProposalDetailsList.get(len-1).getOperation().equals("流程干涉")||
                                            mProposalDetailsList.get(len-1).getOperation().equals("临时保存")){
                                        mBtnOption.setVisibility(View.VISIBLE);
                                    }
                                    if(!mProposalDetailsList.get(len-1).getOperation().equals("提案人关闭")&&
                                            !mProposalDetailsList.get(len-1).getOperation().equals("关闭流程")&&
                                            mProposalDetailsList.get(len-1).getOperation().equals("关闭（需注明理由）")){
                                    }
                                }
                            });
                        }else{
                            Snackbar.make(mTxtTitle,json.getString("JsonMessage").trim(),Snackbar.LENGTH_SHORT).show();
                        }
                    }else{
                        Snackbar.make(mTxtTitle,htmlStr.trim(),Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key ends here, and the parser's message is
                    // shown.
                    Snackbar.make(mTxtTitle,e.getMessage().trim(),Snackbar.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Content type for the close request body, JSON in UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    private void postCloseData(String url, String json,String token) {
        Request request;
        OkHttpClient okHttpClient = new OkHttpClient();
        com.squareup.okhttp.RequestBody requestBody = com.squareup.okhttp.RequestBody.create(JSON, json);
        // The token header is added only for a non-empty token; the length call means the token
        // must not be null.
        if(token.length()==0) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appID",AllConstant.APPID)
                    .addHeader("appKey",AllConstant.APPKEY)
                    .post(requestBody)
                    .build();
        }else{
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appID",AllConstant.APPID)
                    .addHeader("appKey",AllConstant.APPKEY)
                    .addHeader("token",token)
                    .post(requestBody)
                    .build();
        }
        // enqueue runs the request off the UI thread, so both callbacks run on an OkHttp worker
        // thread.
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An IOException without a message falls back to the generic network error
                        // text.
                        Snackbar.make(mTxtTitle,e.getMessage()==null?"网络异常":e.getMessage().trim(),Snackbar.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseResult = response.body().string();
                Log.i("Successful=", responseResult);
                try {
                    JSONObject jsonResult = new JSONObject(responseResult);
                    // On success this screen is finished after starting MainActivity, so Back does
                    // not return to the closed proposal.
                    if(jsonResult.getInt("JsonCode")==0){
                        Intent  intent=new Intent(BusinessDetail.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // A non-zero JsonCode keeps the user on this screen and shows the server's
                        // JsonMessage.
                        Snackbar.make(mTxtTitle,jsonResult.getString("JsonMessage").trim(),Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Snackbar.make(mTxtTitle,e.getMessage().trim(),Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
}

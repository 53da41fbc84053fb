/*
 * Shows the signed-in user's proposals in a RecyclerView and lets the user switch between five
 * filtered views through a popup menu. onCreate builds the views, then getData fetches with OkHttp
 * from AllConstant.QUERYPROPOSAL using LoginActivity.Token. The response is parsed and sorted into
 * the five lists on the callback thread, then swapped in on the UI thread with the full list
 * shown. Menu choices only rebind an adapter to lists already loaded and never refetch. Tapping a
 * row stores its business ID in the static id field and then starts BusinessDetail, and the tip
 * text reloads when tapped while a network is available.
 */
package com.talveren.tian.proposal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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
import com.talveren.tian.proposal.adapter.ProposalListAdapter;
import com.talveren.tian.proposal.model.ProposalList;
import com.talveren.tian.proposal.utils.AllConstant;
import com.talveren.tian.proposal.utils.CheckNetwork;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView mTxtTitle, mTxtTips;
    private ProposalListAdapter mProposalAdapter;
    /**
     * Set to the tapped row's business ID just before each BusinessDetail launch; being static, it
     * outlives this activity instance and keeps the last tapped value.
     */
    public static String id;
    /**
     * Raw body of the latest response, written on the OkHttp callback thread.
     */
    public String htmlStr;

    /**
     * Every parsed entry; the four lists below are filtered views of the same response, each
     * holding its own ProposalList objects. An entry goes into exactly one of the unclosed and
     * closed lists, and into the rejected or temporarily saved list only when its State text
     * matches.
     */
    private List<ProposalList> mProposalList = new ArrayList<ProposalList>();
    private List<ProposalList> mUnCloseProposalList = new ArrayList<ProposalList>();//未关闭提案
    private List<ProposalList> mBackProposalList = new ArrayList<ProposalList>();//驳回提案
    private List<ProposalList> mSaveProposalList = new ArrayList<ProposalList>();//临时保存提案
    private List<ProposalList> mCloseProposalList = new ArrayList<ProposalList>();//完结关闭提案

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allproposal);
        // initView must run before getData, because the response callbacks write to mTxtTitle and
        // mTxtTips, which initView assigns.
        initView();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // The load starts at once, even when initView found no network, so the lists stay empty
        // until the response arrives.
        getData(AllConstant.QUERYPROPOSAL, LoginActivity.Token);
    }

    private void initView() {
        Button mBtnOption = findViewById(R.id.btn_option);
        mBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the option button and its menu is inflated again from
                // R.menu.choose on every click.
                PopupMenu popup = new PopupMenu(QueryActivity.this, mBtnOption);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.choose, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case repeats the same steps for a different list: a new adapter,
                        // binding, a title with the count and a click listener. The listener
                        // indexes the same list that the adapter shows, so in the rejected view
                        // position 0 is the first rejected entry, not the first of all proposals.
                        switch (item.getItemId()) {
                            case R.id.menu_allproposal:
                                // The fields are read at click time, so choosing before a load
                                // finishes shows the lists as getData cleared them, with a count
                                // of 0.
                                mProposalAdapter = new ProposalListAdapter(QueryActivity.this, mProposalList);
                                recyclerView.setAdapter(mProposalAdapter);
                                mProposalAdapter.notifyDataSetChanged();
                                // The title reads like "全部提案[12]笔" for twelve entries, and the
                                // other cases use the same pattern.
                                mTxtTitle.setText("全部提案[" + mProposalList.size() + "]笔");
                                mProposalAdapter.setOnItemClickListener(new ProposalListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // position indexes mProposalList as it is at click time,
                                        // which is the list this adapter was built on.
                                        id = mProposalList.get(position).getBusinessID();
                                        Intent intent = new Intent(QueryActivity.this, BusinessDetail.class);
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case R.id.menu_proposal:
                                mProposalAdapter = new ProposalListAdapter(QueryActivity.this, mUnCloseProposalList);
                                recyclerView.setAdapter(mProposalAdapter);
                                mProposalAdapter.notifyDataSetChanged();
                                mTxtTitle.setText("未完结提案[" + mUnCloseProposalList.size() + "]笔");
                                mProposalAdapter.setOnItemClickListener(new ProposalListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        id = mUnCloseProposalList.get(position).getBusinessID();
                                        Intent intent = new Intent(QueryActivity.this, BusinessDetail.class);
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case R.id.menu_backproposal:
                                mProposalAdapter = new ProposalListAdapter(QueryActivity.this, mBackProposalList);
                                recyclerView.setAdapter(mProposalAdapter);
                                mProposalAdapter.notifyDataSetChanged();
                                mTxtTitle.setText("驳回提案[" + mBackProposalList.size() + "]笔");
                                mProposalAdapter.setOnItemClickListener(new ProposalListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        id = mBackProposalList.get(position).getBusinessID();
                                        Intent intent = new Intent(QueryActivity.this, BusinessDetail.class);
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case R.id.menu_saveproposal:
                                mProposalAdapter = new ProposalListAdapter(QueryActivity.this, mSaveProposalList);
                                recyclerView.setAdapter(mProposalAdapter);
                                mProposalAdapter.notifyDataSetChanged();
                                mTxtTitle.setText("临时保存提案[" + mSaveProposalList.size() + "]笔");
                                mProposalAdapter.setOnItemClickListener(new ProposalListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        id = mSaveProposalList.get(position).getBusinessID();
                                        Intent intent = new Intent(QueryActivity.this, BusinessDetail.class);
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case R.id.menu_closeproposal:
                                mProposalAdapter = new ProposalListAdapter(QueryActivity.this, mCloseProposalList);
                                recyclerView.setAdapter(mProposalAdapter);
                                mProposalAdapter.notifyDataSetChanged();
                                mTxtTitle.setText("完结关闭提案[" + mCloseProposalList.size() + "]笔");
                                mProposalAdapter.setOnItemClickListener(new ProposalListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        id = mCloseProposalList.get(position).getBusinessID();
                                        Intent intent = new Intent(QueryActivity.this, BusinessDetail.class);
                                        startActivity(intent);
                                    }
                                });
                                break;
                        }
                        // True is returned for every item, including ids the switch does not
                        // handle, so the click always counts as consumed.
                        return true;
                    }
                });
                popup.show();
            }
        });
        // Assigned after the option listener is set, which works because that listener only reads
        // mTxtTitle when the button is clicked.
        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtTips = findViewById(R.id.txt_tip);
        mTxtTitle.setText("全部提案");
        // The tip starts as the loading message and is replaced by the no-network prompt when the
        // check fails.
        mTxtTips.setText("数据加载中...");
        if (!CheckNetwork.checkNetworkAvailable(QueryActivity.this)) {
            mTxtTips.setText("网络未连接，请连接后点击我刷新");
        }
        // Tapping the tip reloads only while a network is available; otherwise it shows the prompt
        // again.
        mTxtTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckNetwork.checkNetworkAvailable(QueryActivity.this)) {
                    mTxtTips.setText("网络未连接，请连接后点击我刷新");
                } else {
                    mTxtTips.setText("数据加载中...");
                    getData(AllConstant.QUERYPROPOSAL, LoginActivity.Token);
                }

            }
        });
    }

    /**
     * Fetches all proposals with the app headers and the login token, then sorts them into the
     * five lists. The lists are cleared first, and they stay empty until the parsed response
     * replaces them on the UI thread.
     */
    public void getData(String url, String token) {
        // The lists are emptied before the request, and they stay empty if the request fails or
        // the server returns no entries.
        mProposalList.clear();
        mUnCloseProposalList.clear();
        mCloseProposalList.clear();
        mBackProposalList.clear();
        mSaveProposalList.clear();
        // A new client is made on each call; enqueue runs the callbacks on an OkHttp worker
        // thread, which is why view updates go through runOnUiThread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The appID and appKey headers come from AllConstant, and the token header carries the
        // per-user login token.
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("appID", AllConstant.APPID)
                .addHeader("appKey", AllConstant.APPKEY)
                .addHeader("token", token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On failure only a snackbar appears; the tip keeps its loading text and the lists
                // stay cleared.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Snackbar.make(mTxtTitle, "网络异常", Snackbar.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept in htmlStr for the error snackbar
                // below; the whole body is also logged.
                htmlStr = response.body().string();
                Log.i("htmlStr===", htmlStr);
                try {
                    JSONObject json = new JSONObject(htmlStr);
                    // A JsonCode of 0 marks success; any other code falls through to a snackbar
                    // showing the raw body.
                    int jsonCodeNum = json.getInt("JsonCode");
                    if (jsonCodeNum == 0) {
                        // Result is read as text and parsed again as a JSON array.
                        String resultjson = json.getString("Result");
                        JSONArray jsonArray = new JSONArray(resultjson);
                        if (jsonArray.length() > 0) {
                            // Filled here on the worker thread and handed to the screen's lists on
                            // the UI thread, so no list changes under an adapter or a second load.
                            final List<ProposalList> all = new ArrayList<ProposalList>(), unClose = new ArrayList<ProposalList>(),
                                    back = new ArrayList<ProposalList>(), save = new ArrayList<ProposalList>(), close = new ArrayList<ProposalList>();
                            // The array is walked from last to first, so the lists hold the
                            // reverse of the server order; [A, B, C] becomes [C, B, A].
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String content = jsonObject.getString("BusinessContent");
                                // Only the exact text "false" maps to 否; "true", "null" or any
                                // other value maps to 是.
                                String isClose = jsonObject.getString("IsClosed");
                                if (isClose.equals("false")) {
                                    isClose = "否";
                                } else {
                                    isClose = "是";
                                }
                                // Text that starts with '<' and ends with '>' is shown as 无;
                                // "<p>x</p>" becomes 无. The guard skips the literal "null" and the
                                // empty string, so substring never runs on an empty value, and a
                                // one-letter text like "a" has the same first and last character.
                                String firstStr = "", lastStr = "";
                                if (!content.equals("null") && !content.equals("")) {
                                    firstStr = content.substring(0, 1);
                                    lastStr = content.substring(content.length() - 1, content.length());
                                }
                                if (firstStr.equals("<") && lastStr.equals(">")) {
                                    content = "无";
                                }
                                // Each list gets its own ProposalList built from the same fields,
                                // and State is read again for each one.
                                all.add(new ProposalList(jsonObject.getString("BusinessID")
                                        , content
                                        , jsonObject.getString("State")
                                        , isClose));
                                // Rejected and temporarily saved entries are matched on their
                                // exact State text, so a State differing even in whitespace lands
                                // in neither list.
                                if (jsonObject.getString("State").equals("待修正数据")) {
                                    back.add(new ProposalList(jsonObject.getString("BusinessID")
                                            , content
                                            , jsonObject.getString("State")
                                            , isClose));
                                }
                                if (jsonObject.getString("State").equals("临时保存")) {
                                    save.add(new ProposalList(jsonObject.getString("BusinessID")
                                            , content
                                            , jsonObject.getString("State")
                                            , isClose));
                                }
                                // Closed and unclosed are decided from the mapped isClose, so
                                // every entry reaches exactly one of these two lists.
                                if (isClose.equals("是")) {
                                    close.add(new ProposalList(jsonObject.getString("BusinessID")
                                            , content
                                            , jsonObject.getString("State")
                                            , isClose));
                                }
                                if (isClose.equals("否")) {
                                    unClose.add(new ProposalList(jsonObject.getString("BusinessID")
                                            , content
                                            , jsonObject.getString("State")
                                            , isClose));
                                }
                            }
                            // The fresh lists replace the fields on the UI thread, so the menu
                            // handlers and item clicks read them only after a load has finished.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mProposalList = all;
                                    mUnCloseProposalList = unClose;
                                    mBackProposalList = back;
                                    mSaveProposalList = save;
                                    mCloseProposalList = close;
                                    // The adapter is rebuilt on the full list, so a filter chosen
                                    // before the reload goes back to all proposals.
                                    mProposalAdapter = new ProposalListAdapter(QueryActivity.this, mProposalList);
                                    recyclerView.setAdapter(mProposalAdapter);
                                    mProposalAdapter.notifyDataSetChanged();
                                    // The tip is hidden only after a non-empty load, and it is
                                    // shown again when a later load returns no entries.
                                    mTxtTips.setVisibility(View.GONE);
                                    mTxtTitle.setText("全部提案[" + mProposalList.size() + "]笔");
                                    mProposalAdapter.setOnItemClickListener(new ProposalListAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            id = mProposalList.get(position).getBusinessID();
                                            Intent intent = new Intent(QueryActivity.this, BusinessDetail.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        } else if (jsonArray.length() == 0) {
                            // With an empty array the lists stay as getData cleared them, and the
                            // title keeps its earlier text.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mTxtTips.setVisibility(View.VISIBLE);
                                    mTxtTips.setText("你未提交过提案！");
                                }
                            });
                        }
                    } else {
                        // The whole raw body, trimmed, becomes the snackbar text.
                        Snackbar.make(mTxtTitle, htmlStr.trim(), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key shows the exception message instead of any
                    // list.
                    Snackbar.make(mTxtTitle, e.getMessage().trim(), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen, rather than returning to whatever
        // screen opened it.
        Intent intent = new Intent(QueryActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}

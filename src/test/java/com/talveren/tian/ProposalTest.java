/*
 * Robolectric tests that drive the proposal list, detail and resubmit screens against the local
 * WorkflowServer that Stub starts afresh before each test. Each test signs in and sets up server
 * data in one of two ways: through Stub.post, which sends a workflow request with the current
 * token, or by editing the JSON objects that Stub.server.proposal returns, which are the server's
 * own stored objects. It then walks the screens with openList, openRow, openResubmitForm and
 * completeAndSubmit, and checks both what the screens show and what the server stored. Without any
 * posts, wangwu owns only proposal 9140001, whose trace has two steps, and each new proposal takes
 * the next id from 9140100 upward; the expected ids, counts and trace indexes below follow from
 * that.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talveren.tian.proposal.activity.BusinessDetail;
import com.talveren.tian.proposal.activity.LoginActivity;
import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.activity.QueryActivity;
import com.talveren.tian.proposal.activity.UpdateProposalActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProposalTest extends Stub {
    /** Signs in and opens the list from the drawer. */
    static QueryActivity openList(String user, String password, final String title) throws Exception {
        // Signing in sets LoginActivity.Token, which later Stub.post calls in the same test reuse.
        MainActivity main = Stub.signIn(user, password);
        DrawerTest.choose(main, R.id.nav_allproposal);
        final QueryActivity list = Stub.follow(main, QueryActivity.class);
        // Waiting for the exact title rather than any title makes the helper block until the list
        // with the expected count has arrived; a wrong count ends in waitFor's 15-second timeout,
        // not in an assertion message.
        Stub.waitFor(() -> Stub.text(list, R.id.txtTitle).equals(title));
        return list;
    }

    /** Opens the detail of the row at the given position of the list on screen. */
    static BusinessDetail openRow(QueryActivity list, int position) throws Exception {
        // Stub.rows measures and lays out the RecyclerView at 1080 by 5000; without that the view
        // has no children yet and getChildAt(position) gives null.
        Stub.rows(list);
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        final BusinessDetail detail = Stub.follow(list, BusinessDetail.class);
        // The title gets its id only once the detail has loaded, so matching the prefix is the
        // signal that the screen is ready.
        Stub.waitFor(() -> Stub.text(detail, R.id.txtTitle).startsWith("受理编号["));
        return detail;
    }

    @Test
    public void listShowsOwnProposalsNewestFirstWithFiveFilters() throws Exception {
        Stub.signIn("wangwu", "wang@2026");
        // The posts, traced: the draft (960 at node 12843) becomes 9140100 in state 临时保存; the two
        // 12586 submissions become 9140101 and 9140102 in state 部门审核中; the 13717 post with
        // BusinessID 9140102 closes that one, setting IsClosed "true" and State 已关闭.
        Stub.post("{\"WFID\":\"914\",\"WFNodeOperationID\":\"960\",\"WFNodeID\":\"12843\",\"MainData\":{\"提案名称\":\"草稿一\"}}");
        Stub.post("{\"WFID\":\"914\",\"WFNodeOperationID\":\"12586\",\"MainData\":{\"提案名称\":\"<p>已提交</p>\",\"提案人工号\":\"100001\"}}");
        Stub.post("{\"WFID\":\"914\",\"WFNodeOperationID\":\"12586\",\"MainData\":{\"提案名称\":\"将关闭\",\"提案人工号\":\"100001\"}}");
        Stub.post("{\"WFID\":\"914\",\"WFNodeOperationID\":\"13717\",\"BusinessID\":\"9140102\",\"MainData\":{}}");
        QueryActivity list = openList("wangwu", "wang@2026", "全部提案[4]笔");
        // The server lists proposals in insertion order (9140001, 9140100, 9140101, 9140102), so
        // the expected rows are that order reversed. The last column is 是 only for the closed one,
        // and the name wrapped in <p> tags is expected to show as 无.
        assertEquals(Arrays.asList("9140102|将关闭|已关闭|是", "9140101|无|部门审核中|否", "9140100|草稿一|临时保存|否",
                "9140001|钣金下料排版优化|待修正数据|否"), Stub.rows(list));
        // Expected counts for each filter: 3 not closed; 1 for 驳回, 9140001 in state 待修正数据; 1 for
        // 临时保存, 9140100; 1 closed, 9140102.
        Stub.popupChoose(list, R.id.menu_proposal);
        assertEquals("未完结提案[3]笔", Stub.text(list, R.id.txtTitle));
        assertEquals(3, Stub.rows(list).size());
        Stub.popupChoose(list, R.id.menu_backproposal);
        assertEquals("驳回提案[1]笔", Stub.text(list, R.id.txtTitle));
        assertEquals("9140001", Stub.rows(list).get(0).split("\\|")[0]);
        Stub.popupChoose(list, R.id.menu_saveproposal);
        assertEquals("临时保存提案[1]笔", Stub.text(list, R.id.txtTitle));
        assertEquals("9140100", Stub.rows(list).get(0).split("\\|")[0]);
        Stub.popupChoose(list, R.id.menu_closeproposal);
        assertEquals(Arrays.asList("9140102|将关闭|已关闭|是"), Stub.rows(list));
        assertEquals("完结关闭提案[1]笔", Stub.text(list, R.id.txtTitle));
        // openRow taps position 0 of the filtered list, so the detail opened is the closed
        // proposal's.
        assertEquals("受理编号[9140102]的流程", Stub.text(openRow(list, 0), R.id.txtTitle));
        // The list activity is still alive behind the detail, so its filter menu still works here.
        Stub.popupChoose(list, R.id.menu_allproposal);
        assertEquals("全部提案[4]笔", Stub.text(list, R.id.txtTitle));
        list.onBackPressed();
        Stub.follow(list, MainActivity.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void userWithoutProposalsSeesTheTipAndTappingItReloads() throws Exception {
        MainActivity main = Stub.signIn("E200002", "654321");
        DrawerTest.choose(main, R.id.nav_allproposal);
        final QueryActivity list = Stub.follow(main, QueryActivity.class);
        // E200002 owns no proposals, so the screen shows the tip instead of a title with a count.
        Stub.waitFor(() -> Stub.text(list, R.id.txt_tip).equals("你未提交过提案！"));
        // The token from E200002's sign-in is still in LoginActivity.Token, so this draft becomes
        // E200002's proposal 9140100.
        Stub.post("{\"WFID\":\"914\",\"WFNodeOperationID\":\"960\",\"WFNodeID\":\"12843\",\"MainData\":{\"提案名称\":\"结构件减重\"}}");
        list.findViewById(R.id.txt_tip).performClick();
        Stub.waitFor(() -> Stub.text(list, R.id.txtTitle).equals("全部提案[1]笔"));
        assertEquals(View.GONE, list.findViewById(R.id.txt_tip).getVisibility());
    }

    @Test
    public void detailShowsTheTraceAndTheOperateButtonByItsRule() throws Exception {
        Stub.signIn("wangwu", "wang@2026");
        Stub.post("{\"WFID\":\"914\",\"WFNodeOperationID\":\"12586\",\"MainData\":{\"提案名称\":\"已提交\",\"提案人工号\":\"100001\"}}");
        // Editing the returned object changes what the next trace request sends, because the
        // server stores and returns this very object. The expected row below shows the <p>-wrapped
        // remark as 意见:无.
        JSONObject first = Stub.server.proposal("9140001").getJSONArray("Trace").getJSONObject(0);
        first.put("Remark", "<p>附图</p>");
        QueryActivity list = openList("wangwu", "wang@2026", "全部提案[2]笔");
        // Position 1, because the proposal just posted is newer and takes row 0.
        BusinessDetail sentBack = openRow(list, 1);
        assertEquals("受理编号[9140001]的流程", Stub.text(sentBack, R.id.txtTitle));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long rejected = Stub.server.proposal("9140001").getJSONArray("Trace").getJSONObject(1).getLong("Time");
        // The server sends each step's Time plus 8 hours. The expected text formats the stored
        // Time directly, so it matches only if the screen takes those 8 hours off again.
        assertEquals(Arrays.asList(format.format(new Date(first.getLong("Time"))) + "|由 王五  |提交移动提案|意见:无",
                format.format(new Date(rejected)) + "|由 赵审核  |驳回（需注明理由）|意见:请补充改善前的数据"), Stub.rows(sentBack));
        assertEquals(View.VISIBLE, sentBack.findViewById(R.id.btn_option).getVisibility());

        // Opening a second detail from the same list works because follow takes the list's next
        // started intent each time.
        BusinessDetail submitted = openRow(list, 0);
        assertEquals(1, Stub.rows(submitted).size());
        // The button is expected to show for the sent-back proposal with two trace steps and to be
        // gone for the freshly submitted one with a single step.
        assertEquals(View.GONE, submitted.findViewById(R.id.btn_option).getVisibility());
    }

    @Test
    public void closeFromTheDetail() throws Exception {
        BusinessDetail detail = openRow(openList("wangwu", "wang@2026", "全部提案[1]笔"), 0);
        // Choosing close sends 13717, which sets IsClosed to "true" and appends a step. That step
        // lands at index 2, after the two steps already there.
        Stub.popupChoose(detail, R.id.close);
        Stub.follow(detail, MainActivity.class);
        assertTrue(detail.isFinishing());
        JSONObject closed = Stub.server.proposal("9140001");
        assertEquals("true", closed.getString("IsClosed"));
        assertEquals("提案人关闭", closed.getJSONArray("Trace").getJSONObject(2).getString("Operation"));
    }

    /** Opens the seeded sent-back proposal's resubmit form from its detail, once the form is loaded. */
    static UpdateProposalActivity openResubmitForm() throws Exception {
        BusinessDetail detail = openRow(openList("wangwu", "wang@2026", "全部提案[1]笔"), 0);
        Stub.popupChoose(detail, R.id.update);
        final UpdateProposalActivity form = Stub.follow(detail, UpdateProposalActivity.class);
        // The detail is expected to finish as the form starts, so a back press from the form does
        // not return to it.
        assertTrue(detail.isFinishing());
        // The name field is filled only after the form has loaded the proposal's MainData from the
        // server, so its value marks the end of that load.
        Stub.waitFor(() -> Stub.text(form, R.id.editTxttamc).equals("钣金下料排版优化"));
        return form;
    }

    /** Chooses what the loaded proposal lacks for a submit, submits and waits for the list. */
    static void completeAndSubmit(UpdateProposalActivity form) throws Exception {
        // The numbers are adapter positions in each spinner, not values. They fill in the fields
        // the loaded proposal lacks for a submit.
        FormTest.select(form, R.id.SpinnerTarszkshcj, 2);
        FormTest.select(form, R.id.spinnerPropulsionunit, 1);
        ((android.widget.CheckBox) form.findViewById(R.id.checkBoxShengming)).setChecked(true);
        FormTest.select(form, R.id.spinnerShengming, 1);
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting first opens a confirmation dialog; only its positive button sends the
        // request.
        Stub.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        Stub.follow(form, QueryActivity.class);
        assertTrue(form.isFinishing());
    }

    @Test
    public void resubmitLoadsTheProposalAndPostsItWithItsId() throws Exception {
        UpdateProposalActivity form = openResubmitForm();
        // These grades come from the MainData the server returned for 9140001.
        assertEquals("F", Stub.text(form, R.id.txtViewybyxxypj));
        assertEquals("I", Stub.text(form, R.id.txtViewwljylyxxypj));
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rBtnNoFinished)).isChecked());

        FormTest.type(form, R.id.editTxttamc, "");
        form.findViewById(R.id.btnSubmit).performClick();
        Stub.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // The expected message is one line of a list of problems, hence the trailing "\n" and the
        // contains check.
        assertTrue(Stub.dialogMessage().contains("提案名称不能为空\n"));
        // The button text staying at 提交 shows that no request went out.
        assertEquals("提交", Stub.text(form, R.id.btnSubmit));

        FormTest.type(form, R.id.editTxttamc, "钣金下料排版优化");
        FormTest.type(form, R.id.editTxtgsqxz, "板材利用率只有78%");
        completeAndSubmit(form);
        // The resubmit posted to 9140001 by its BusinessID: its MainData took the typed text, its
        // state went back to 部门审核中, and a third trace step was added.
        JSONObject p = Stub.server.proposal("9140001");
        assertEquals("板材利用率只有78%", p.getJSONObject("MainData").getString("改善前现状"));
        assertEquals("I", p.getJSONObject("MainData").getString("物料节约类有形效益评价"));
        assertEquals("钣金车间", p.getJSONObject("MainData").getString("提案人所在科室或车间"));
        assertEquals("部门审核中", p.getString("State"));
        assertEquals("提交移动提案", p.getJSONArray("Trace").getJSONObject(2).getString("Operation"));
        // No proposal 9140100 means the resubmit created nothing new; a new proposal would have
        // taken that id.
        assertEquals(null, Stub.server.proposal("9140100"));
    }

    @Test
    public void tappingTheTipDuringALoadListsEachProposalOnce() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        final QueryActivity list;
        // WorkflowServer's route is synchronized on the server instance. While the test holds that
        // monitor, each request thread blocks, so the first load and the reload started by the tap
        // both wait until the block ends.
        synchronized (Stub.server) { // the stand-in answers both loads after the tap
            DrawerTest.choose(main, R.id.nav_allproposal);
            list = Stub.follow(main, QueryActivity.class);
            list.findViewById(R.id.txt_tip).performClick();
        }
        Stub.waitFor(() -> Stub.text(list, R.id.txtTitle).startsWith("全部提案["));
        // The sleep gives the second, later response time to arrive; the waitFor(() -> true) then
        // idles the main looper once to deliver it.
        Thread.sleep(500);
        Stub.waitFor(() -> true);
        // One row after both loads means the second result replaced the first instead of being
        // appended to it.
        assertEquals("全部提案[1]笔", Stub.text(list, R.id.txtTitle));
        assertEquals(1, Stub.rows(list).size());
    }

    @Test
    public void resubmitSendsTheTypedStaffNumberAndTheGradesOfTheAmountsSent() throws Exception {
        BusinessDetail detail = openRow(openList("wangwu", "wang@2026", "全部提案[1]笔"), 0);
        // This is set after openList's sign-in, which would otherwise set it again, and before the
        // form is opened.
        LoginActivity.EmpID = "null"; // what the sign-in gives for an account the server has no staff number for
        Stub.popupChoose(detail, R.id.update);
        final UpdateProposalActivity form = Stub.follow(detail, UpdateProposalActivity.class);
        Stub.waitFor(() -> Stub.text(form, R.id.editTxttamc).equals("钣金下料排版优化"));
        // With EmpID "null" the form is expected to show the staff-number field for typing.
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtViewtargh).getVisibility());
        FormTest.type(form, R.id.txtViewtargh, "100009");
        FormTest.type(form, R.id.wljylyxxyje, "998000");
        FormTest.type(form, R.id.editTxtybyxxyje, "1000");
        completeAndSubmit(form);
        JSONObject data = Stub.server.proposal("9140001").getJSONObject("MainData");
        assertEquals("100009", data.getString("提案人工号"));
        assertEquals("F", data.getString("物料节约类有形效益评价"));
        assertEquals("F", data.getString("等级最终评定"));
    }
}

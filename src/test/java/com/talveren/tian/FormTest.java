/*
 * Checks the new-proposal form on MainActivity: defaults taken from the signed-in user, grade
 * letters computed from amounts and spinners, submit validation and posting, and draft saving. Its
 * static helpers type into fields, choose spinner positions and fill the required fields, and
 * other tests reuse them. The posting tests read back what the Stub server stored for the new
 * proposal.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.activity.QueryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormTest extends Stub {
    static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void select(android.app.Activity a, int id, int position) throws Exception {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // The wait lets the spinner's posted selection callback run before the test reads any
        // field that depends on it.
        Stub.waitFor(() -> true);
    }

    /** Fills every field a submit requires for the signed-in user wangwu. */
    static void fillRequired(android.app.Activity a) throws Exception {
        type(a, R.id.editTxttamc, "焊接工装改进");
        type(a, R.id.editTxtgsqxz, "定位慢");
        type(a, R.id.editTxtgsjy, "加快速夹具");
        type(a, R.id.editTxtgshyjhg, "节拍缩短");
        // Position 2 of the unit spinner is the unit that the submit test expects to be posted as
        // D11.
        select(a, R.id.spinnerPropulsionunit, 2);
    }

    @Test
    public void formDefaultsComeFromTheSignedInUser() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        // The first user gets a filled agent field, a preset workshop and a visible graduate
        // checkbox.
        assertEquals("工号:100001", text(main, R.id.txtStaffID));
        assertEquals("部门:制造部", text(main, R.id.txtStaffDepartment));
        assertEquals("五", text(main, R.id.txt_iconname));
        assertEquals("100001", text(main, R.id.txtViewtargh));
        assertEquals("wangwu", text(main, R.id.eTxtDaili));
        assertEquals("钣金车间", ((Spinner) main.findViewById(R.id.SpinnerTarszkshcj)).getSelectedItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.checkBoxGraduatesChose).getVisibility());

        // The second user, signed in afterwards, gets an empty agent field, a different workshop
        // and a hidden checkbox, so the defaults follow whoever is signed in.
        MainActivity other = Stub.signIn("E200002", "654321");
        assertEquals("", text(other, R.id.eTxtDaili));
        assertEquals("结构科", ((Spinner) other.findViewById(R.id.SpinnerTarszkshcj)).getSelectedItem());
        assertEquals(View.GONE, other.findViewById(R.id.checkBoxGraduatesChose).getVisibility());
    }

    @Test
    public void amountsGradeAsTypedAndTheFinalGradeIsTheHighest() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        type(main, R.id.editTxtybyxxyje, "150");
        assertEquals("I", text(main, R.id.txtViewybyxxypj));
        type(main, R.id.editTxtybyxxyje, "3000");
        assertEquals("F", text(main, R.id.txtViewybyxxypj));
        type(main, R.id.wljylyxxyje, "9000");
        assertEquals("I", text(main, R.id.txtViewwljylyxxypj));
        select(main, R.id.spinnerWxxydpj, 1);
        assertEquals("F", text(main, R.id.finalLevel));
        // After the first amount is cleared, 250000 grades G, and with position 2 the final grade
        // is G, so the final grade follows the highest grade left.
        type(main, R.id.editTxtybyxxyje, "");
        type(main, R.id.wljylyxxyje, "250000");
        assertEquals("G", text(main, R.id.txtViewwljylyxxypj));
        select(main, R.id.spinnerWxxydpj, 2);
        assertEquals("G", text(main, R.id.finalLevel));
    }

    @Test
    public void submitPostsTheProposalAndOpensTheList() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        fillRequired(main);
        // 600 alone grades H, which is the final grade the server must receive.
        type(main, R.id.editTxtybyxxyje, "600");
        ((android.widget.CheckBox) main.findViewById(R.id.checkBoxShengming)).setChecked(true);
        select(main, R.id.spinnerShengming, 2);
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals("确定要提交提案吗？", Stub.dialogMessage());
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming posts the proposal, and the app moves on to the list screen.
        Stub.follow(main, QueryActivity.class);
        JSONObject data = Stub.server.proposal("9140100").getJSONObject("MainData");
        assertEquals("焊接工装改进", data.getString("提案名称"));
        assertEquals("D11", data.getString("推进单位"));
        assertEquals("H", data.getString("等级最终评定"));
        assertEquals("财务部", data.getString("数据来源"));
        assertEquals("钣金车间", data.getString("提案人所在科室或车间"));
        // A submitted proposal starts in the department review state.
        assertEquals("部门审核中", Stub.server.proposal("9140100").getString("State"));
    }

    @Test
    public void submitListsEveryMissingField() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        type(main, R.id.editTxtybyxxyje, "600");
        main.findViewById(R.id.btnSubmit).performClick();
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Every empty required field is listed, one per line, and the blank line in the middle is
        // part of the expected text; afterwards the buttons are back to normal and nothing reaches
        // the server.
        assertEquals("推进单位不能为空\n提案名称不能为空\n改善前现状不能为空\n改善建议不能为空\n改善后预计效果不能为空\n"
                + "\n本人承诺不能为空\n数据来源不能为空", Stub.dialogMessage());
        assertEquals("提交", text(main, R.id.btnSubmit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSave).getVisibility());
        assertEquals(null, Stub.server.proposal("9140100"));
    }

    @Test
    public void draftIsSavedAndListed() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        type(main, R.id.editTxttamc, "仓库照明改造");
        main.findViewById(R.id.btnSave).performClick();
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        QueryActivity list = Stub.follow(main, QueryActivity.class);
        JSONObject draft = Stub.server.proposal("9140100");
        assertEquals("临时保存", draft.getString("State"));
        assertEquals("临时保存", draft.getJSONArray("Trace").getJSONObject(0).getString("Operation"));
        // The title is polled because the list loads after the screen has opened.
        Stub.waitFor(() -> text(list, R.id.txtTitle).equals("全部提案[2]笔"));
    }

    @Test
    public void allEmptyDraftIsRefused() throws Exception {
        MainActivity main = Stub.signIn("E200002", "654321");
        // Position 0 resets the workshop, the field prefilled for this user, which leaves every
        // draft field empty.
        select(main, R.id.SpinnerTarszkshcj, 0);
        main.findViewById(R.id.btnSave).performClick();
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("临时保存的数据不能全部为空", Stub.dialogMessage());
        // After the refusal the buttons are reset and the screen stays open.
        assertEquals("临时保存", text(main, R.id.btnSave));
        assertTrue(main.findViewById(R.id.btnSubmit).isClickable());
        assertFalse(main.isFinishing());
    }
}

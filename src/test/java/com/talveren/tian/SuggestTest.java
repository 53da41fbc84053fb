/*
 * Robolectric tests of the feedback screen. Each test signs in as wangwu, opens the screen from
 * the drawer, fills its three fields and submits, then checks the button text, the latest toast
 * and the feedback list the server keeps. SuggestActivity has its own LOGINURL and ADVICEURL,
 * which Stub.start points at the test server together with AllConstant; the last test breaks each
 * URL in turn.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.activity.SuggestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest extends Stub {
    static SuggestActivity openFeedback() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        DrawerTest.choose(main, R.id.nav_suggest);
        return Stub.follow(main, SuggestActivity.class);
    }

    static void fill(SuggestActivity s, String exception, String suggestion, String phone) {
        FormTest.type(s, R.id.eTxtExcption, exception);
        FormTest.type(s, R.id.eTxtSuggest, suggestion);
        FormTest.type(s, R.id.eTxtPhone, phone);
    }

    @Test
    public void feedbackReachesTheServerAndTheScreenCloses() throws Exception {
        final SuggestActivity s = openFeedback();
        fill(s, "上传图片偶尔失败", "增加草稿列表", "华为 Mate 60");
        s.findViewById(R.id.btnSubmit).performClick();
        // The button shows this text as soon as it is tapped, before any reply comes back.
        assertEquals("提交中，请稍后...", Stub.text(s, R.id.btnSubmit));
        Stub.waitFor(s::isFinishing);
        assertEquals("提交成功，感谢您宝贵的反馈！", ShadowToast.getTextOfLatestToast());
        // Each stored entry is the posted MainData with 提交人 set by the server from the account
        // that owns the request's token, so that field shows which account SuggestActivity used,
        // not a value typed on the screen.
        JSONObject sent = Stub.server.feedback().get(0);
        assertEquals("上传图片偶尔失败", sent.getString("异常"));
        assertEquals("增加草稿列表", sent.getString("建议"));
        assertEquals("华为 Mate 60", sent.getString("手机品牌及型号"));
        assertEquals("wangwu", sent.getString("邮箱号"));
        assertEquals("100001", sent.getString("工号"));
        assertEquals("YOUR_USER_ID", sent.getString("提交人"));
    }

    @Test
    public void everyFieldIsRequired() throws Exception {
        SuggestActivity s = openFeedback();
        // The empty suggestion is refused by the screen itself, before any request.
        fill(s, "闪退", "", "小米 14");
        s.findViewById(R.id.btnSubmit).performClick();
        assertEquals("建议或者发现的异常以及手机品牌型号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("提交", Stub.text(s, R.id.btnSubmit));
        // An empty feedback list proves nothing reached the server.
        assertTrue(Stub.server.feedback().isEmpty());
    }

    @Test
    public void refusalShowsTheServersMessageAndAllowsAnotherTry() throws Exception {
        final SuggestActivity s = openFeedback();
        // Three spaces pass the screen's check, but the server trims each field and refuses it.
        // Its JsonMessage, 建议不能为空, is what the toast is expected to show.
        fill(s, "闪退", "   ", "小米 14");
        s.findViewById(R.id.btnSubmit).performClick();
        Stub.waitFor(() -> Stub.text(s, R.id.btnSubmit).equals("提交失败，重新提交"));
        assertEquals("建议不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(((Button) s.findViewById(R.id.btnSubmit)).isClickable());
        assertFalse(s.isFinishing());

        FormTest.type(s, R.id.eTxtSuggest, "登录页记住密码");
        s.findViewById(R.id.btnSubmit).performClick();
        Stub.waitFor(s::isFinishing);
        assertEquals(1, Stub.server.feedback().size());
    }

    @Test
    public void failedRequestsLetTheUserTryAgain() throws Exception {
        final SuggestActivity s = openFeedback();
        fill(s, "闪退", "登录页记住密码", "小米 14");
        String login = SuggestActivity.LOGINURL, advice = SuggestActivity.ADVICEURL;
        // Paths under /gone match neither /files/ nor /wfapi/api/, so the server answers 404 with
        // no body. The first pair breaks the login request and the second the feedback post.
        for (String[] urls : new String[][]{{Stub.server.baseUrl() + "/gone", advice}, {login, Stub.server.baseUrl() + "/gone"}}) {
            SuggestActivity.LOGINURL = urls[0];
            SuggestActivity.ADVICEURL = urls[1];
            s.findViewById(R.id.btnSubmit).performClick();
            assertEquals("提交中，请稍后...", Stub.text(s, R.id.btnSubmit));
            Stub.waitFor(() -> Stub.text(s, R.id.btnSubmit).equals("提交失败，重新提交"));
            assertTrue(((Button) s.findViewById(R.id.btnSubmit)).isClickable());
        }
        // The second pair already put LOGINURL back, so only ADVICEURL needs restoring before the
        // successful try.
        SuggestActivity.ADVICEURL = advice;
        s.findViewById(R.id.btnSubmit).performClick();
        Stub.waitFor(s::isFinishing);
        assertEquals(1, Stub.server.feedback().size());
    }
}

/*
 * Covers sign-in on LoginActivity against the Stub server: manual entry, automatic sign-in from
 * saved credentials or from auth-code extras, the logout flag that stops it, the notice dialog,
 * error messages, and a screen destroyed mid-request. Results are read from static fields on
 * LoginActivity and MainActivity and from the preferences the app writes. Each check therefore
 * depends on the state that its own sign-in leaves in those places.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.tian.proposal.activity.LoginActivity;
import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Stub {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInFillsOrganisationsAndOpensTheForm() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        // Sign-in fills static organisation data on LoginActivity from the server's answer,
        // including the department and section id arrays.
        assertEquals("制造部", LoginActivity.DepartmentName);
        assertEquals("钣金车间", LoginActivity.GroupName);
        assertEquals("D12", LoginActivity.departmentIDArray[3]);
        assertEquals("S102", LoginActivity.sectionIDArray[2]);
        assertEquals("姓名:王五", ((TextView) main.findViewById(R.id.txtName)).getText().toString());
        // A successful sign-in saves the username and password; these saved values are what start
        // the automatic sign-in checked next.
        assertEquals("wangwu", SharedPrefsUtil.getValue(app, "USERNAME", ""));
        assertEquals("wang@2026", SharedPrefsUtil.getValue(app, "PASSWORD", ""));
    }

    @Test
    public void savedCredentialsSignInAtStart() throws Exception {
        // Saved credentials alone make the login screen sign in during setup, with no tap.
        SharedPrefsUtil.putValue(app, "USERNAME", "E200002");
        SharedPrefsUtil.putValue(app, "PASSWORD", "654321");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Stub.follow(login, MainActivity.class);
        assertEquals("李小四", LoginActivity.UserName);
    }

    @Test
    public void authCodeExtrasSignInAtStart() throws Exception {
        // Both the tiancode extra and an authCode extra are given, and the user the server
        // resolves is checked through EmpID.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("tiancode", "tiancode").putExtra("authCode", "AUTH-E200002-19C4");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Stub.follow(login, MainActivity.class);
        assertEquals("200002", LoginActivity.EmpID);
    }

    @Test
    public void noAutoSignInAfterLogout() throws Exception {
        SharedPrefsUtil.putValue(app, "USERNAME", "wangwu");
        SharedPrefsUtil.putValue(app, "PASSWORD", "wang@2026");
        // Setting isLogOut to 1 marks a previous logout. The screen must then skip auto sign-in,
        // keep the username in its field, hide the opening image and reset the flag to 0.
        MainActivity.isLogOut = 1;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sleep and the wait give any background sign-in time to start an activity, so the
        // null check shows that none was started.
        Thread.sleep(300);
        Stub.waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.GONE, login.mImgOpening.getVisibility());
        assertEquals("wangwu", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
        assertEquals(0, MainActivity.isLogOut);
    }

    @Test
    public void noticeDialogOnTip() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtTip).performClick();
        assertTrue(Stub.dialogMessage().startsWith("1.一定要保证网络畅通"));
    }

    @Test
    public void signInErrorsShowTheirMessage() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused before any request is made.
        login.mBtnLogin.performClick();
        assertEquals("邮箱号或者密码不能为空", Stub.snackbar(login));

        ((EditText) login.findViewById(R.id.edit_username)).setText("wangwu");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("wrong");
        login.mBtnLogin.performClick();
        // While the request runs, the button shows the progress text; after the error it returns
        // to its label and becomes clickable again.
        assertEquals("登录中,请稍候", login.mBtnLogin.getText().toString());
        Stub.waitFor(() -> "用户名或密码错误".equals(Stub.snackbar(login)) && login.mBtnLogin.getText().toString().equals("登录"));
        assertTrue(login.mBtnLogin.isClickable());

        // With no active network, CheckNetwork reports false and the tap is refused before any
        // request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.mBtnLogin.performClick();
        assertEquals("网络未连接，请连接网络！", Stub.snackbar(login));
    }

    @Test
    public void leavingDuringSignInLeavesTheAnswerUnshown() throws Exception {
        org.robolectric.android.controller.ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.edit_username)).setText("wangwu");
        ((EditText) screen.get().findViewById(R.id.edit_pwd)).setText("wrong");
        synchronized (Stub.server) { // the stand-in answers once the screen is gone
            screen.get().mBtnLogin.performClick();
            screen.pause().stop().destroy();
        }
        // The sleep and the wait let the late reply be handled; no snackbar may appear on the
        // destroyed screen.
        Thread.sleep(500);
        Stub.waitFor(() -> true);
        assertNull(Stub.snackbar(screen.get()));
    }
}

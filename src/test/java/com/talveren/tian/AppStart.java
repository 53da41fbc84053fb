/*
 * Runs the packaged app inside Robolectric. It resolves the launcher activity from the manifest,
 * types credentials taken from system properties (defaulting to a known test account), and taps
 * the sign-in button. It then decides the outcome by polling until either a next activity has been
 * started or a snackbar message has appeared. A started intent is only recorded, not run, so the
 * follow-up screen is built by hand to read its drawer header.
 */
package com.talveren.tian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.talveren.tian.proposal.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the workflow server stand-in on this machine, then the app's launcher
 * screen signs in with -Dtian.user and -Dtian.password and the screen it reaches is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("workflow server stand-in at " + Stub.start().baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match; it throws if none is declared, and the cast below
        // assumes the match is LoginActivity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        final LoginActivity login = (LoginActivity) Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(System.getProperty("tian.user", "wangwu"));
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(System.getProperty("tian.password", "wang@2026"));
        login.mBtnLogin.performClick();
        final Intent[] next = new Intent[1];
        // The lambda stores the started intent in the one-element array as a side effect, so after
        // the wait, a null entry means the snackbar ended the wait and sign-in was refused.
        Stub.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || Stub.snackbar(login) != null);
        if (next[0] == null) {
            System.out.println("screen: " + login.getClass().getSimpleName() + ", sign-in refused: " + Stub.snackbar(login));
        } else {
            // The recorded intent is passed to the built activity so that it sees the same extras
            // the app sent.
            Activity main = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
            System.out.println("screen: " + main.getClass().getSimpleName() + ", drawer header: "
                    + Stub.text(main, R.id.txtName) + " " + Stub.text(main, R.id.txtStaffID) + " " + Stub.text(main, R.id.txtStaffDepartment));
        }
        // This stop is reached only when nothing above throws.
        Stub.stop();
    }
}

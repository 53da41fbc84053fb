/*
 * Verifies that the manifest's launcher entry resolves to LoginActivity, and that the screen
 * builds and holds its sign-in button after the main looper has run its pending work.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.talveren.tian.proposal.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.talveren.tian");
        // get(0) throws if the package declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        LoginActivity a = (LoginActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class), main).setup().get();
        // Idling the main looper runs the work posted during setup before the view is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.findViewById(R.id.btnLogin));
    }
}

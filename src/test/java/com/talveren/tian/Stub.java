package com.talveren.tian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talveren.tian.proposal.activity.LoginActivity;
import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.activity.SuggestActivity;
import com.talveren.tian.proposal.utils.AllConstant;
import com.talveren.tian.stub.WorkflowServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Test helpers: the workflow server stand-in on this machine, started afresh for each test of a class
 * that extends this one, and driving screens as the app joins them.
 */
public class Stub {
    public static WorkflowServer server;

    /** Starts the stand-in with fresh data and points every server URL of the app at it. */
    public static WorkflowServer start() throws Exception {
        server = new WorkflowServer(new File(System.getProperty("stub.data", "stubs/data.json")));
        String base = server.start(0);
        for (Class<?> c : new Class<?>[]{AllConstant.class, SuggestActivity.class}) {
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class
                        && String.valueOf(f.get(null)).startsWith("http")) {
                    f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/]+", base));
                }
            }
        }
        MainActivity.isLogOut = 0;
        LoginActivity.Token = "";
        return server;
    }

    public static void stop() {
        server.stop();
    }

    @Before
    public void startServer() throws Exception {
        start();
    }

    @After
    public void stopServer() {
        stop();
    }

    /** Runs the main looper until the condition holds, as the app's network callbacks come back. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts the given screen, then opens that screen as the system would. */
    public static <T extends Activity> T follow(final Activity from, Class<T> next) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // implicit intents (gallery, camera, settings, installer) are not screens of the app
            while ((started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() == null) { }
            return started[0] != null;
        });
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(next.getName()));
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }

    /** The text of a TextView (or Button) on the screen. */
    public static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar the screen shows last, or null. */
    public static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return snackbar(a.getWindow().getDecorView());
    }

    private static String snackbar(android.view.View v) {
        String found = v.getId() == R.id.snackbar_text ? ((android.widget.TextView) v).getText().toString() : null;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String inner = snackbar(((android.view.ViewGroup) v).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return v == null ? null : ((android.widget.TextView) v).getText().toString();
    }

    /** Clicks the button of the dialog shown last (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    public static void clickDialog(int which) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a workflow request as the signed-in user, as another device of theirs would. */
    public static void post(String json) throws Exception {
        com.squareup.okhttp.Response response = new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                .url(AllConstant.ADVICEURLNEW).addHeader("appID", AllConstant.APPID).addHeader("appKey", AllConstant.APPKEY)
                .addHeader("token", LoginActivity.Token)
                .post(com.squareup.okhttp.RequestBody.create(LoginActivity.JSON, json)).build()).execute();
        assertTrue(response.body().string().startsWith("{\"JsonCode\":0"));
    }

    /** Taps the screen's filter or operate button and picks the popup menu's item with that id. */
    public static void popupChoose(Activity a, int itemId) throws Exception {
        a.findViewById(R.id.btn_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.WindowManager wm = (android.view.WindowManager) a.getSystemService(Activity.WINDOW_SERVICE);
        java.util.List<android.view.View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        android.widget.ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the rows the list shows, each row's text views joined by "|". */
    public static java.util.List<String> rows(Activity a) {
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                text.append(j == 0 ? "" : "|").append(((android.widget.TextView) row.getChildAt(j)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Signs in on the launcher screen with the given credentials and returns the screen it opens. */
    public static MainActivity signIn(String user, String password) throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no saved password: the sign-in below is the only one
        com.talveren.tian.proposal.utils.SharedPrefsUtil.putValue(org.robolectric.RuntimeEnvironment.getApplication(), "PASSWORD", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.mBtnLogin.performClick();
        return follow(login, MainActivity.class);
    }
}

/*
 * Exercises the main screen's navigation drawer, the app's update check and the back key after
 * signing in through the Stub server. Drawer items are triggered through the NavigationView menu.
 * The update tests publish a newer version on the server, wait for the update dialog, and then
 * follow the download, install or deletion that comes next.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.design.widget.NavigationView;

import com.talveren.tian.proposal.activity.LoginActivity;
import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.activity.QueryActivity;
import com.talveren.tian.proposal.activity.SuggestActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends Stub {
    /**
     * performIdentifierAction runs the same handler as tapping the menu item with that id.
     */
    static void choose(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Waits until the app list has answered, then opens the share chooser and returns the shared text. */
    static String share(final MainActivity main) throws Exception {
        final String[] text = new String[1];
        // Share is retried inside the wait because the text contains the download path only after
        // the app list has answered; each try starts a new chooser and reads the text of its inner
        // intent.
        Stub.waitFor(() -> {
            choose(main, R.id.nav_share);
            Intent chooser = shadowOf(main).getNextStartedActivity();
            text[0] = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            return text[0].contains("/files/update.apk");
        });
        return text[0];
    }

    @Test
    public void drawerItems() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        // The shared text must be the label, then the server's download path, then a space.
        assertTrue(share(main).startsWith("提案改善下载地址：" + Stub.server.baseUrl() + "/files/update.apk "));
        choose(main, R.id.nav_update);
        // No newer version is published in this test, so the update item reports that the app is
        // current.
        assertEquals("已经是最新版本", Stub.snackbar(main));
        choose(main, R.id.nav_suggest);
        Stub.follow(main, SuggestActivity.class);
        choose(main, R.id.nav_allproposal);
        Stub.follow(main, QueryActivity.class);
        // Opening the list also finishes the main screen.
        assertTrue(main.isFinishing());

        // A fresh MainActivity is built because the first one is finishing; logging out from it
        // must open login and finish it.
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(again, R.id.nav_logout);
        LoginActivity login = Stub.follow(again, LoginActivity.class);
        assertTrue(again.isFinishing());
        // Letting queued work run shows that login does not sign in again by itself after a
        // logout.
        Stub.waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private MainActivity signInWithUpdate() throws Exception {
        // Publishing 1.1 before sign-in makes the version check find a newer build and show the
        // update dialog with its notes.
        Stub.server.publishVersion("1.1");
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        Stub.waitFor(() -> "修复已知问题".equals(Stub.dialogMessage()));
        return main;
    }

    private static File download() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/download_gree/greetian.apk");
    }

    @Test
    public void newerVersionDownloadsAndInstallsWhenSignedLikeThisApp() throws Exception {
        final MainActivity main = signInWithUpdate();
        // This makes the external storage folder, so the app can create the download folder inside
        // it.
        download().getParentFile().getParentFile().mkdirs();
        // The installed package and the downloaded archive get the same signature array; a
        // matching signature is what lets the installer intent start.
        Signature[] ours = {new Signature("30820122")};
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = ours;
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = ours;
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(download().getPath(), archive);
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts the download and shows this progress dialog, which must reach
        // 100 before the install.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        final Intent[] install = new Intent[1];
        Stub.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(download().getPath(), install[0].getData().getPath());
        assertEquals(100, progress.getProgress());
        // The saved file must be as long as stubs/update.apk, the file the server serves.
        assertEquals(new File("stubs/update.apk").length(), download().length());
    }

    @Test
    public void downloadSignedOtherwiseIsDeleted() throws Exception {
        final MainActivity main = signInWithUpdate();
        // No signatures are set here, so the archive check fails and the app deletes the file
        // instead of installing it.
        download().getParentFile().getParentFile().mkdirs();
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Stub.waitFor(() -> !progress.isShowing());
        assertFalse(download().exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backPromptsForTheUpdateAndDecliningLeaves() throws Exception {
        MainActivity main = signInWithUpdate();
        // Declining once keeps the app open; the back key asks again, and declining that second
        // prompt closes the main screen.
        Stub.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals("修复已知问题", Stub.dialogMessage());
        Stub.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithoutUpdateExitsOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        // share is called only to wait until the app list has answered before the back presses
        // begin.
        share(main);
        main.onBackPressed();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After more than two seconds, the next press counts as a first press again, so two more
        // presses are needed to exit.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void analyticsSessionCallsKeepTheScreenWorking() throws Exception {
        Stub.signIn("wangwu", "wang@2026");
        // Pausing and resuming twice runs the screen's lifecycle callbacks again; grading must
        // still work afterwards, with 150 grading I.
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().pause().resume().pause().resume().get();
        FormTest.type(main, R.id.editTxtybyxxyje, "150");
        assertEquals("I", Stub.text(main, R.id.txtViewybyxxypj));
    }

    @Test
    public void failedDownloadClosesTheProgress() throws Exception {
        MainActivity main = signInWithUpdate();
        // With the server stopped, the download fails; the progress dialog must still close, and
        // no installer may start.
        Stub.server.stop(); // the download finds no server
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Stub.waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        // The installed version is 1.9 and the published one is 1.10. Compared as text, 1.9 would
        // be higher; compared number by number, 9 < 10, so the update dialog must appear.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.talveren.tian").versionName = "1.9";
        Stub.server.publishVersion("1.10");
        Stub.signIn("wangwu", "wang@2026");
        Stub.waitFor(() -> "修复已知问题".equals(Stub.dialogMessage()));
    }
}

/*
 * Drives the five picture slots of the proposal forms through the real chooser dialog. Each
 * request is answered with a generated PNG, and the test then checks what the Stub server
 * received. A test ContentProvider registered under the media authority takes the app's camera
 * inserts and records its deletes, so a cancelled capture can be observed. Gallery and camera
 * turns alternate across slots. Each turn waits for the slot's drawable to change before the next
 * turn starts.
 */
package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.activity.QueryActivity;
import com.talveren.tian.proposal.activity.UpdateProposalActivity;
import com.talveren.tian.proposal.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends Stub {
    /**
     * SLOTS and KEYS are parallel: the picture placed in SLOTS[i] is expected under KEYS[i] in the
     * posted MainData, and its expected file name carries i + 1.
     */
    static final int[] SLOTS = {R.id.imageViewybyxxyfjtj, R.id.imageViewwljylyxxyfjtj, R.id.imageViewwxxydfjtj,
            R.id.imageViewgsqtgfjzc, R.id.imageViewgsjyzc};
    static final String[] KEYS = {"一般有形效益附件添加", "物料节约类有形效益附件添加", "无形效益的附件添加", "改善前现状附件支持", "改善建议附件支持"};

    /** Stand-in for the device's media store: it hands out picture Uris, keeps no files and records deletes. */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<Uri> deleted = new ArrayList<>();
        /**
         * Ids start at 900 and rise by one per insert, so the first camera Uri in a test ends in
         * /900 and the next ends in /901.
         */
        private long next = 900;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        /**
         * The id is appended to whatever Uri the app inserted into; for the external images Uri,
         * the first result is that Uri followed by /900.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, next++); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Each delete is kept in call order and reported as one row removed, so a test can compare
         * the exact Uris deleted.
         */
        @Override public int delete(Uri uri, String s, String[] a) { deleted.add(uri); return 1; }
    }

    private MediaStoreStandIn media;

    @Before
    public void setUpMedia() {
        // MediaStore content Uris use the authority media, so the app's inserts and deletes
        // through ImageUtils reach this provider. Because this runs before each test, the deleted
        // list starts empty every time.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Taps the slot, picks the dialog's item (0 gallery, 1 camera) and returns the intent the app started. */
    static ShadowActivity.IntentForResult pick(Activity a, int slot, int item) {
        a.findViewById(slot).performClick();
        // The cast fails if the slot click did not show a support-library AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the list row by position runs the same listener as a tap: position 0 starts the
        // gallery pick and position 1 starts the camera.
        dialog.getListView().performItemClick(null, item, item);
        // The return value is null if the click started no activity for result.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The gallery or camera hands back a picture at the given Uri. */
    static void provide(Uri uri) {
        // Any real image works here; a 60x80 bitmap of one colour is encoded as PNG so the app
        // decodes genuine image bytes.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier builds a fresh stream on every open, so the app may read the same Uri more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /** Fills each slot in turn, from the gallery and the camera by turns, and waits for the previews. */
    static void attachAll(Activity a) throws Exception {
        for (int i = 0; i < SLOTS.length; i++) {
            final ImageView slot = a.findViewById(SLOTS[i]);
            final Drawable before = slot.getDrawable();
            // i % 2 alternates the dialog item: slots 0, 2 and 4 use the gallery, and slots 1 and
            // 3 use the camera.
            ShadowActivity.IntentForResult started = pick(a, SLOTS[i], i % 2);
            if (i % 2 == 0) {
                assertEquals(5002, started.requestCode);
                assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
                // Gallery Uris are numbered 700 + i, for example 702 for the third slot, so each
                // slot gets distinct content.
                Uri picked = Uri.parse("content://media/external/images/media/" + (700 + i));
                provide(picked);
                shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
            } else {
                assertEquals(5001, started.requestCode);
                // The camera intent must carry the very Uri that ImageUtils just stored, because
                // the app reads the picture back from that field.
                assertEquals(ImageUtils.imageUriFromCamera, started.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
                provide(ImageUtils.imageUriFromCamera);
                // A camera result comes back with no data intent, so the picture can only be found
                // through the stored Uri.
                shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
            }
            // Comparing with the drawable seen before the tap makes the wait end on a new preview,
            // not on one already in the slot.
            Stub.waitFor(() -> slot.getDrawable() != null && slot.getDrawable() != before);
        }
    }

    @Test
    public void picturesInAllFiveSlotsArePostedAsBase64() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        FormTest.fillRequired(main);
        attachAll(main);
        main.findViewById(R.id.btnSubmit).performClick();
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Stub.follow(main, QueryActivity.class);
        JSONObject data = Stub.server.proposal("9140100").getJSONObject("MainData");
        for (int i = 0; i < KEYS.length; i++) {
            // For slot i, the value must begin with the AttachFileBytes64 prefix, then the
            // slot-numbered name (by3ToString3.jpg when i is 2), then iVBOR, which is how the
            // Base64 of PNG bytes begins.
            assertTrue(KEYS[i], data.getString(KEYS[i]).startsWith("AttachFileBytes64:by" + (i + 1) + "ToString" + (i + 1) + ".jpg@iVBOR"));
        }
    }

    @Test
    public void resubmitFormPostsItsPicturesToo() throws Exception {
        UpdateProposalActivity form = ProposalTest.openResubmitForm();
        // attachAll works on this form as well because it looks the slots up by the same view ids.
        attachAll(form);
        ProposalTest.completeAndSubmit(form);
        JSONObject data = Stub.server.proposal("9140001").getJSONObject("MainData");
        for (String key : KEYS) {
            // Only the prefix is checked here, so the file names on this path are not pinned.
            assertTrue(key, data.getString(key).startsWith("AttachFileBytes64:"));
        }
    }

    @Test
    public void cancelledCameraDeletesItsUri() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        Drawable before = ((ImageView) main.findViewById(R.id.imageViewgsjyzc)).getDrawable();
        // Item 1 chooses the camera, which inserts one row into the test provider before the
        // intent starts.
        ShadowActivity.IntentForResult started = pick(main, R.id.imageViewgsjyzc, 1);
        // The Uri is read before the result so that the assertion compares against the exact Uri
        // handed to the camera.
        Uri uri = ImageUtils.imageUriFromCamera;
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture must delete exactly that one row and nothing else, and the preview
        // must stay as it was.
        assertEquals(java.util.Collections.singletonList(uri), media.deleted);
        assertEquals(before, ((ImageView) main.findViewById(R.id.imageViewgsjyzc)).getDrawable());
    }

    @Test
    public void storagePermissionFlow() throws Exception {
        Stub.signIn("wangwu", "wang@2026");
        // Storage is denied before a new MainActivity is built, so its creation shows the
        // explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Stub.dialogMessage().startsWith("由于提案改善需要用到照片存储功能"));
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button must lead to a runtime permission request made with code 64.
        assertEquals(64, shadowOf(main).getLastRequestedPermission().requestCode);

        // -1 is PackageManager.PERMISSION_DENIED, so this replays the user refusing; the app then
        // offers its settings screen.
        main.onRequestPermissionsResult(64, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        android.app.Dialog settingsPrompt = ShadowDialog.getLatestDialog();
        assertEquals("请在-应用设置-应用权限，允许提案改善使用存储权限来保证正常使用", Stub.dialogMessage());
        Stub.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started for result with code 123, so the app checks storage again
        // when it returns.
        assertEquals(123, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Returning while storage is still denied must raise a new prompt, which shows that the
        // check runs on every return.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertNotSame(settingsPrompt, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the next return leaves no dialog showing.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filesThatAreNoPictureAreLeftOut() throws Exception {
        // Without this, Robolectric decodes any bytes as an image, and the text below would pass
        // as a picture.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        ShadowActivity.IntentForResult started = pick(main, SLOTS[0], 0);
        Uri text = Uri.parse("content://media/external/file/77");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(text, () -> new ByteArrayInputStream("no picture".getBytes()));
        // The gallery path on the new-proposal form receives plain text; this part only has to run
        // without throwing.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(text));

        UpdateProposalActivity form = ProposalTest.openResubmitForm();
        // On the resubmit form, the camera path in slot 1 receives the same text.
        started = pick(form, SLOTS[1], 1);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(ImageUtils.imageUriFromCamera, () -> new ByteArrayInputStream("no picture".getBytes()));
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, null);
        ProposalTest.completeAndSubmit(form);
        // Slot 1's key must be absent from the posted data, so an undecodable picture is left out
        // instead of being posted.
        assertTrue(!Stub.server.proposal("9140001").getJSONObject("MainData").has(KEYS[1]));
    }
}

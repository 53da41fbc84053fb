/*
 * Lets an activity add one picture through a two-item chooser. The gallery item starts a pick over
 * external images. The camera item first inserts a new media store row and passes that row's Uri
 * to the camera as its output. That Uri is kept in one static field shared by every caller, so the
 * caller reads it after the camera returns and removes the row with deleteImageUri when capture is
 * cancelled. A second camera request before the first result is read replaces the stored Uri.
 */
package com.talveren.tian.proposal.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

/**
 * 添加图片：选择本地图片（请求码5002）或拍照（请求码5001）
 */
public class ImageUtils {
    /**
     * 拍照时图片保存的Uri，拍照返回后由调用者读取
     */
    public static Uri imageUriFromCamera;

    /**
     * flag是调用者记下的附件序号，结果仍回到调用者的onActivityResult
     */
    public static void showImagePickDialog(final Activity activity, int flag) {
        String[] items = new String[]{"选择本地图片", "拍照"};
        new AlertDialog.Builder(activity)
                .setTitle("添加图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The index follows the items array: 0 is the gallery and any other index
                        // is the camera.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(intent, 5002);
                        } else {
                            // The row is inserted and the static field is set before the camera
                            // intent starts, so the Uri is already in place when the result comes
                            // back to the caller.
                            imageUriFromCamera = createImageUri(activity);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
                            activity.startActivityForResult(intent, 5001);
                        }
                    }
                })
                .show();
    }

    /**
     * 在系统图库中新建一条图片记录，拍照的结果写入该Uri
     */
    private static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        // The current millisecond count makes the display name differ between calls made at
        // different milliseconds.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "tian_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 删除取消拍照时留下的图片记录
     */
    public static void deleteImageUri(Context context, Uri uri) {
        // A null Uri, for example when no camera row was created, is ignored rather than passed to
        // the resolver.
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}

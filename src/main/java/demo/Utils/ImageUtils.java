/*
 * Saves bitmaps as JPEG files at full quality and registers them with the media gallery. capture
 * snapshots the activity's root view through its drawing cache and passes the bitmap to
 * saveImageToGallery, which writes a timestamp-named file under a webview folder on external
 * storage. imgMerge writes to a fixed name in the app's pictures folder on a background thread.
 * Both paths end in insertImage, which adds the file to MediaStore and broadcasts a media scan.
 */
package demo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import demo.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static String TAG = "ImageUtils";

    /**
     * 截取屏幕
     */
    public static void capture(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        // The drawing cache is enabled just for this capture and switched off again after the
        // bitmap is taken.
        rootView.setDrawingCacheEnabled(true);
        // 获取Bitmap图片
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        // 关闭视图的绘图缓存
        rootView.setDrawingCacheEnabled(false);
        // 保存图片
        Log.d(TAG, "capture " + bitmap);
        saveImageToGallery(activity, bitmap);
    }

    /**
     * 在后台线程中创建图片文件并保存
     */
    public static void imgMerge(Bitmap bitmap) {
        // The work runs on a new thread. Exceptions are only printed, and the caller gets no
        // result.
        new Thread(() -> {
            try {
                // The fixed name means each call overwrites the previous image.
                // MainActivity.m_mainActivity must already be set.
                File file = new File(MainActivity.m_mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "newFile.jpg");
                Log.d(TAG, "imgMerge file " + file);

                if (!file.exists()) {
                    file.createNewFile();
                }
                Log.d(TAG, "imgMerge file1  " + file);
                savePhotoAlbum(bitmap, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void savePhotoAlbum(Bitmap bitmap, File file) {
        // try-with-resources closes the stream. On an IOException the method returns before
        // insertImage.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        insertImage(MainActivity.m_mainActivity, file.getAbsolutePath(), file.getName());
    }


    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "webview");
        Log.d(TAG, "saveImageToGallery appDir: " + appDir);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Milliseconds since the epoch keep successive captures apart unless two land in the same
        // millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        Log.d(TAG, "saveImageToGallery fileName: " + fileName);
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 通知图库更新
        insertImage(context, file.getAbsolutePath(), fileName);
    }

    public static void insertImage(Context context, String imagePath, String desc) {
        try {
            // The third argument is the image name, so desc becomes the gallery title and the
            // description stays null.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    imagePath, desc, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
            Log.d(TAG, "insertImage success  imagePath: " + imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "insertImage FileNotFoundException: " + e);
        }
    }
}

/*
 * Downloads an APK through the system DownloadManager and hands it to the package installer. The
 * constructor registers a receiver for download-complete broadcasts. start derives the file name
 * from the URL and checks the storage permission. startDownloadApk then either reuses a file
 * already in the public Downloads folder or enqueues a new Wi-Fi-only download. When the broadcast
 * for the stored downloadId reports a successful download, checkInstallApk opens the installer,
 * first asking for the unknown-sources permission on Android 8.0 and up. Whenever a permission
 * request leaves the flow, the instance stores itself in MainActivity.mDownloadUtils before
 * returning.
 */
package demo.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.qq.e.R;

import demo.MainActivity;
import demo.game.PlatformManager;

import java.io.File;

public class DownloadUtils {
    private final String TAG = "DownloadUtils";
    /**
     * Permission checked and requested before anything is saved into the public Downloads folder.
     */
    String ManifestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Context mContext;
    private Activity m_mainActivity;
    private DownloadManager downloadManager;
    private DownloadReceiver completeReceiver;
    private String downApkUrl; // 下载文件的url
    private String downApkTitle; // 展示的标题
    private String downApkName; // 展示的名字
    /**
     * Id of the current DownloadManager task, where 0 means nothing has been enqueued yet. The
     * receiver matches broadcasts against it, and startDownloadApk removes the previous task while
     * it is nonzero.
     */
    private long downloadId = 0;
    /**
     * Target file in the public Downloads folder. It is set in startDownloadApk and read by
     * InstallPackageAPI28, so installing only works after startDownloadApk has run.
     */
    private File saveFile;

    public DownloadUtils(Context context) {
        this.mContext = context;
        // The context must be an Activity or this cast throws ClassCastException. The activity is
        // needed for permission requests, UI-thread dialogs and startActivityForResult.
        m_mainActivity = (Activity) mContext;
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver unregisters itself once it has handled the matching download, so one
        // instance serves a single completed download.
        completeReceiver = new DownloadReceiver();

        // 注册广播接收下载完成事件
        mContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 判断是否有存储权限且申请权限
     */
    private boolean checkRequestPermission() {
        // Returns true only when the permission is already granted. Otherwise it shows the system
        // request with CommonUtils.Code_PERMISSION and returns false, so start stops there.
        int checkPermissionResult = ContextCompat.checkSelfPermission(mContext, ManifestPermission);
        if (checkPermissionResult != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_mainActivity, ManifestPermission)) {
                ActivityCompat.requestPermissions(m_mainActivity, new String[]{ManifestPermission}, CommonUtils.Code_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(m_mainActivity, new String[]{ManifestPermission}, CommonUtils.Code_PERMISSION);
            }
            MainActivity.mDownloadUtils = this;
            return false;
        } else {
            return true;
        }
    }

    // 开始下载APK
    public void start(String url, String title) {
        downApkUrl = url;
        downApkTitle = title;
        // Takes everything after the last slash: a URL ending in /pkg/game.apk gives game.apk. A
        // URL with no slash gives the whole string (-1 + 1 = 0), and one ending in a slash gives
        // "", which start refuses.
        downApkName = downApkUrl.substring(downApkUrl.lastIndexOf("/") + 1);
        Log.d(TAG, "start downApkUrl: " + downApkUrl + " downApkTitle: " + downApkTitle + " downApkName: " + downApkName);
        // 判断保存路径和存储权限
        if (checkRequestPermission() && !downApkName.equals("")) {
            startDownloadApk();
        }
    }

    public void startDownloadApk() {
        // 取消上一个下载任务
        if (downloadId != 0)
            clearCurrentTask(downloadId);
        // 获取保存Apk的路径
        saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downApkName);
        Log.d(TAG, "startDownloadApk saveFile： " + saveFile.exists());
        // From Android 6.0 up, an existing file with the same name is installed as is, without
        // downloading it again. Below that, the file is deleted and downloaded afresh.
        if (saveFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "apk包文件已存在 直接安装");
                InstallPackageAPI28(mContext);
            } else {
                Log.d(TAG, "apk包文件已存在 删除 重新下载");
                saveFile.delete();
                downloadId = downloadApk();
            }
        } else {
            downloadId = downloadApk();
        }
    }

    // 开始下载APK
    private long downloadApk() {
        // 创建请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downApkUrl));

        //设置在通知栏中显示的标题为应用名称
        request.setTitle(downApkTitle);

        //设置允许使用的网络类型，这里只允许wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        //禁止使用漫游网络下载
        request.setAllowedOverRoaming(false);
        //设置文件类型为apk
        request.setMimeType("application/vnd.android.package-archive");

        //在通知栏中显示，下载完成后也保留通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置下载到公共目录：系统下载目录Environment.DIRECTORY_DOWNLOADS（SDCard/Download）
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downApkName);

        // 将请求添加到队列中
        try {
            // enqueue returns the new task id. If it throws, the field keeps its previous value,
            // and that old id is what gets returned.
            downloadId = downloadManager.enqueue(request);
            Log.d(TAG, "开始下载 downloadId ：" + downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadId;
    }

    /**
     * 取消还在执行的下载
     *
     * @param downloadId ： 要取消的下载的ID
     */
    private void clearCurrentTask(long downloadId) {
        try {
            // DownloadManager.remove stops the task and deletes any partial or complete file it
            // wrote. An unknown id only prints the exception.
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查下载数据，调用应用安装
     */
    private void checkInstallApk(Context context, long downloadId) {
        // Below Android 6.0 the installer gets the URI DownloadManager reports for the finished
        // download. From 6.0 on, InstallPackageAPI28 is used with saveFile.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            installPackage(context, new Intent(), downloadManager.getUriForDownloadedFile(downloadId));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            File saveFile = queryDownloadedApk(context, downloadId);
            installPackage(context, new Intent(), Uri.fromFile(saveFile));
        } else {
            InstallPackageAPI28(context);
        }
    }

    /**
     * Returns the local file only for a download with this id whose status is STATUS_SUCCESSFUL.
     * It returns null for id -1, for no matching row, or for an empty local URI; the receiver uses
     * a non-null result as its success test.
     */
    private static File queryDownloadedApk(Context context, long downloadId) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null) {
                // 保存在本地的路径
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // COLUMN_LOCAL_URI holds a file URI string, and getPath strips the scheme
                        // to get a filesystem path.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                // The cursor is closed whether or not a row was found.
                cur.close();
            }
        }

        return targetApkFile;
    }

    /**
     * Wraps saveFile in a content URI using the authority packageName + ".fileProvider".
     * FileProvider.getUriForFile throws IllegalArgumentException when no provider with that
     * authority covers the file.
     */
    public void InstallPackageAPI28(Context context) {
        //Intent安装apk
        Intent intent = new Intent();
        // 给目标应用一个临时授权
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri = FileProvider.getUriForFile(context, mContext.getPackageName() + ".fileProvider", saveFile);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0(26)
            // canRequestPackageInstalls is true only once the user has allowed this app to install
            // unknown apps.
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "是否有8.0安装权限 " + canInstall);
            if (canInstall) {
                installPackage(context, intent, contentUri);
            } else {
                // 弹窗显示在主线程，调用方（下载线程或广播）不等待
                m_mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new AlertDialog.Builder(context).setTitle(m_mainActivity.getString(R.string.app_name)).setMessage("出于安全考虑，已禁止您的手机安装来自此来源的未知应用。")
                                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // Only the positive button leads on to settings.
                                            // Cancel just closes the dialog, and no install
                                            // happens.
                                            startInstallPermissionSettingActivity();
                                        }
                                    }).setNegativeButton("取消", null).show();
                        } catch (Exception e) {
                            Log.e(TAG, "InstallPackageAPI28 failed " + e);
                        }
                    }
                });
            }
        } else {
            installPackage(mContext, intent, contentUri);
        }

    }

    /**
     * 跳转到权限设置界面
     */
    private void startInstallPermissionSettingActivity() {
        // If the permission was granted in the meantime, installs right away. Otherwise it opens
        // this app's unknown-sources settings page with result code
        // CommonUtils.Code_INSTALLPACKAGES.
        if (mContext.getPackageManager().canRequestPackageInstalls()) {
            InstallPackageAPI28(mContext);
        } else {
            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            m_mainActivity.startActivityForResult(intent, CommonUtils.Code_INSTALLPACKAGES);
            MainActivity.mDownloadUtils = this;
        }
    }

    /**
     * 安装app
     */
    private void installPackage(Context context, Intent intent, Uri contentUri) {
        try {
            // NEW_TASK lets this start from a context that is not an Activity, such as the one the
            // receiver passes in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            // Logged once the intent is sent; a failure to start the installer only reaches the
            // catch below.
            Log.d(TAG, "安装应用成功");
        } catch (Exception e) {
            Log.e(TAG, "installPackage failed " + e);
        }
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A missing extra yields -1, which never equals a real task id or the initial 0.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId == downloadId) {
                // 失败或取消的下载也会发送完成广播，只安装下载成功的文件
                if (queryDownloadedApk(context, completeDownloadId) != null) {
                    checkInstallApk(context, completeDownloadId);
                }
                // The list refresh and the unregistering run whether or not the download
                // succeeded. After this, this instance receives no further completion broadcasts,
                // since it registers only in the constructor.
                PlatformManager.refreshMoreGameList();
                mContext.unregisterReceiver(this);
            }
        }
    }
}

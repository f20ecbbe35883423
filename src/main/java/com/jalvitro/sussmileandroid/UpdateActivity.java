/*
 * Runs the app's startup gate: on Android O and later it first makes sure the app may install
 * packages, then loads the stored Setting (creating a default one if none exists), then compares a
 * fixed local version string with the server's latest version and either offers an APK update or
 * moves on to LoginActivity. Control flows onCreate → checkAppInstallPermission → setSetting →
 * isSettingReady observer → checkVersion → downLoadApk → download → onDownloadCompleted →
 * updateApk. The flags isAlreadyRun, hasPermissionChecked and hasDialogShown are shared between
 * these steps and onResume so that returning to this screen resumes the right step. A second,
 * DownloadManager-based completion path (CompleteReceiver plus a polling Runnable) is keyed on
 * fileId.
 */
package com.jalvitro.sussmileandroid;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.DBRepository;
import com.jalvitro.sussmileandroid.model.Setting;
import com.jalvitro.sussmileandroid.model.UserSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

/**
 * Comes first in the startup flow and hands off to LoginActivity. It finishes its task when that
 * activity returns a result.
 */
public class UpdateActivity extends AppCompatActivity {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so its lifetime matches
     * the activity's.
     */
    private CompleteReceiver receiver;
    /**
     * DownloadManager id that CompleteReceiver compares with the broadcast's EXTRA_DOWNLOAD_ID,
     * and that terminateDownloadManager removes.
     */
    private long fileId = 0;

    /**
     * Request code for the unknown-sources settings screen; onActivityResult continues only for
     * this code.
     */
    private final int REQUEST_CODE = 2233;
    private final int PERMISSION_CODE = 3323;
    /**
     * Used when launching LoginActivity; its result falls into onActivityResult's non-REQUEST_CODE
     * branch and closes the task.
     */
    private final int FINISH_CODE = 999;

    /**
     * Interval at which progressChecker reposts itself.
     */
    private long PROGRESS_DELAY = 100; //ms
    /**
     * Keeps startProgressChecker from starting a second self-reposting chain.
     */
    private boolean isProgressCheckerRunning = false;

    /**
     * Created during construction, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Set once LoginActivity is launched; later permission grants then return early instead of
     * loading the settings again.
     */
    private boolean isAlreadyRun = false;
    private CustomProgressBar progressBar = new CustomProgressBar();
    private DBRepository repo;

    /**
     * When true, onResume goes straight to LoginActivity. Set whenever an error or update dialog
     * is shown, cleared when a download starts.
     */
    private boolean hasDialogShown = false;
    /**
     * Set once settings loading has been started, so onResume does not repeat the permission
     * check.
     */
    private boolean hasPermissionChecked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The observer reacts only to true. The LiveData starts as false, so checkVersion runs
        // only after setSetting has published a Setting.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        repo = DBRepository.getInstance(getApplicationContext());

        // Started before anything else. If the external activity is missing, only a toast results
        // and startup continues.
        launchIntentManager();
        receiver = new CompleteReceiver();
        // Registered before any download can start, so a completion broadcast is not missed.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        checkAppInstallPermission();

        isSettingReady.observe(this, (Boolean isReady) -> {
            if (isReady) {
                checkVersion();
            }
        });
    }

    /**
     * Without the grant it shows a dialog whose OK and cancel both open the system screen for this
     * package, and the answer comes back through onActivityResult. With the grant, or below O
     * where no grant is needed, it goes straight to loading settings unless LoginActivity has
     * already been opened.
     */
    private void checkAppInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                // The package is written as a literal, not taken from getPackageName, so the
                // settings screen shown is for that exact package.
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:com.jalvitro.sussmileandroid")
                );


                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.message = "アプリの自動更新のために許可する必要があります。";
                dialog.onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                };
                dialog.onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                };
                dialog.show(getSupportFragmentManager(), null);
            } else {
                if (isAlreadyRun) return;
                // Set before setSetting so that the onResume that follows onCreate skips a second
                // permission check.
                hasPermissionChecked = true;
                setSetting();
            }
        } else {
            if (isAlreadyRun) return;
            hasPermissionChecked = true;
            setSetting();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system screen reports cancelled even after a grant, so only the grant itself decides
        // whether to continue; without it, or for any other request, the whole task closes.
        if (requestCode == REQUEST_CODE) {
            if (getPackageManager().canRequestPackageInstalls()) {
                if (isAlreadyRun) return;
                hasPermissionChecked = true;
                setSetting();
            }
            else {
                finishAndRemoveTask();
            }
        } else {
            // Also reached when LoginActivity, started with FINISH_CODE, returns, so leaving the
            // login screen closes this task as well.
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start onCreate has already run the check. If it went straight to
        // setSetting, the flag is set and this call is skipped.
        if (!hasPermissionChecked) {
            checkAppInstallPermission();
        }
        // Trace: after the URL-error dialog sets the flag and openSetting is shown, coming back
        // here opens LoginActivity instead of staying on this screen.
        if (hasDialogShown) {
            openNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * postValue lets the repository callbacks publish from any thread. Each post of true notifies
     * the observer again, even if the value is already true, so a second setSetting reruns
     * checkVersion.
     */
    private MutableLiveData<Boolean> isSettingReady = new MutableLiveData<>(false);
    /**
     * A null existing Setting means none is stored yet. The default is saved first and published
     * only after the save succeeds. Any read or save error finishes the activity. The local repo
     * shadows the field of the same name.
     */
    private void setSetting() {
        DBRepository repo = DBRepository.getInstance(UserSingleton.getInstance());

        repo.getSetting(new ApiCallBack<Setting>() {
            @Override
            protected void onResponse(Setting existingSetting) {
                if (existingSetting == null) {
                    Setting defaultSetting = Setting.getDefaultSetting();
                    repo.setSetting(defaultSetting, new ApiCallBack<String>() {
                        @Override
                        protected void onResponse(String result) {
                            UserSingleton.setSetting(defaultSetting);
                            isSettingReady.postValue(true);
                        }

                        @Override
                        protected void onError(String message) {
                            finish();
                        }
                    });
                } else {
                    UserSingleton.setSetting(existingSetting);
                    isSettingReady.postValue(true);
                }
            }

            @Override
            protected void onError(String message) {
                finish();
            }
        });
    }

    private String getCurrentVersion() {
        // Compared by exact string equality with the server value, so "1.2" from the server would
        // count as a newer version than "1.02".
        return "1.02";
    }

    private void checkVersion() {
        Log.d("version check","fff");

        System.out.println("Throwable#getStackTrace()を利用してスタックトレース情報を取得");
        // The Throwable is created only to read the current call stack. Nothing is thrown.
        StackTraceElement[] ste = new Throwable().getStackTrace();
        for (int i = 0; i < ste.length; i++)
            System.out.println(ste[i]);

        ApiAccessible apiRepo;
        try {
            // Any exception here is treated as a bad URL configuration. The dialog's OK or dismiss
            // opens the settings activity, and onResume later moves on to login.
            apiRepo = ApiRepository.getInstance();
        } catch (Exception e) {
            hasDialogShown = true;

            CustomAlertDialog dialog = new CustomAlertDialog(true);
            dialog.title = "通信エラー";
            dialog.message = "URL設定に不備があります。設定を見直してください。";
            dialog.onOkClickListener = (dialogInterface, i) -> openSetting() ;
            dialog.onDismissRunnable = () -> openSetting();
            dialog.show(getSupportFragmentManager(), null);
            return;
        }

        progressBar.show(this, "バージョンチェック中...", false);
        apiRepo.getLatestVersion2(new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                if (progressBar != null) progressBar.dismiss();
                String currentVersion = getCurrentVersion();
                // Trace: server "1.03" shows the update dialog; "1.02" or "" goes straight to
                // LoginActivity, so an empty reply counts as up to date.
                boolean isCurrentVersion = currentVersion.equals(result);

                Log.v("hoge", "isCurrentVersion=" + isCurrentVersion);
                Log.v("hoge", "currentVersion=" + currentVersion);
                Log.v("hoge", "latestVersion=" + result);

                if (!isCurrentVersion && !result.equals("")) {
                    hasDialogShown = true;
                    CustomAlertDialog dialog = new CustomAlertDialog(false);
                    dialog.title = "アップデート確認";
                    dialog.message = "最新のアプリが公開されています。アップデートしますか？";
                    // OK starts the download. No or dismissing the dialog skips the update and
                    // opens login.
                    dialog.onOkClickListener = (dialogInterface, i) -> downLoadApk() ;
                    dialog.onNoClickListener = (dialogInterface, i) -> openNextActivity();
                    dialog.onDismissRunnable = () -> openNextActivity();
                    dialog.show(getSupportFragmentManager(), null);
                } else {
                    openNextActivity();
                }
            }

            // A failed version check does not block startup. The error dialog leads to
            // LoginActivity either way.
            @Override
            protected void onError(String errMsg) {
                if (progressBar != null) progressBar.dismiss();
                hasDialogShown = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = "通信エラー";
                dialog.message = "バージョンチェックに失敗しました";
                dialog.onOkClickListener = (dialogInterface, i) -> openNextActivity();
                dialog.onDismissRunnable = () -> openNextActivity();
                dialog.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Sets isAlreadyRun before launching so that permission results arriving later cannot load the
     * settings again.
     */
    private void openNextActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        isAlreadyRun = true;
        startActivityForResult(intent, FINISH_CODE);
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE this only requests it and returns. onRequestPermissionsResult
     * calls back in here once it is granted. Clearing hasDialogShown stops onResume from jumping
     * to login while the download runs.
     */
    private void downLoadApk() {
        if (!checkPermission()) return;
        hasDialogShown = false;
        progressBar.show(this, "アプリダウンロード中...", false);

        // ダウンロード前に既存のApkファイルを削除
        File dir = getExternalFilesDir("");
        // listFiles returns null if the directory can't be listed; the null check below skips
        // deletion in that case.
        File[] lf = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".apk");
            }
        });
        if (lf != null) {
            for (File file: lf) {
                file.delete();
            }
        }
        download();
    }

    /**
     * Streams the response body into susSmileAndroid.apk in the app's external files directory,
     * 4096 bytes per read, and then hands off to onDownloadCompleted. A null body or an
     * IOException is routed to the error dialog.
     */
    private void download() {
        ApiRepository apiRepo = ApiRepository.getInstance();
        apiRepo.downloadFile(new ApiCallBack<ResponseBody>() {
            @Override
            protected void onResponse(ResponseBody result) {
                if (result == null) { onError(null); return; }
                OutputStream outputStream = null;
                InputStream inputStream = null;

                try {
                    Log.v("hoge", "file read started");
                    byte[] fileReader = new byte[4096];
                    result.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = result.byteStream();
                    File file = new File(getExternalFilesDir(null) + File.separator + "susSmileAndroid.apk");
                    outputStream = new FileOutputStream(file);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        // Only used for the size log after the loop.
                        fileSizeDownloaded += read;
                    }

                    outputStream.flush();
                    Log.v("hoge", "size="+fileSizeDownloaded);
                    // Install is attempted only after the full copy and flush. On IOException it
                    // is skipped, and the error dialog is shown instead.
                    onDownloadCompleted();
                } catch (IOException e) {
                    onError(e.getMessage());
                } finally {
                    if (progressBar != null) progressBar.dismiss();
                    Log.v("hoge", "file read completed");
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The dialog's OK calls setSetting, which posts true again, so the observer runs
            // checkVersion and the update is offered once more.
            @Override
            protected void onError(String errMsg) {
                hasDialogShown = true;
                if (progressBar != null) progressBar.dismiss();
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = "通信エラー";
                dialog.message = "バージョンチェックに失敗しました";
                dialog.onOkClickListener = (dialogInterface, i) -> setSetting();
                dialog.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Returns silently if the file is missing, so no installer is started and no dialog is shown.
     */
    public void onDownloadCompleted() {
        File path = this.getExternalFilesDir("");
        // Must match the file name written in download.
        File file = new File(path, "susSmileAndroid.apk");
        if (!file.exists()) return;

        updateApk(file);
    }

    private boolean checkPermission() {
        if (checkSelfPermission(WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            Log.e("Permission error","You have permission");
            return true;
        }
        else {
            Log.e("Permission error","You have asked for permission");
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            return false;
        }
    }

    /**
     * An empty grantResults, as when the request is interrupted, is treated as a denial and
     * finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downLoadApk();
            } else {
                finish();
            }
        }
    }

    /**
     * On any download-complete broadcast it dismisses the progress bar and stops the poller before
     * checking the id. Installation follows only when the id equals fileId and the queried row is
     * STATUS_SUCCESSFUL. An empty cursor does nothing.
     */
    private class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v("hoge", "download status received");
            if (action == null) return;
            switch (action){
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    UpdateActivity activity = (UpdateActivity) context;
                    stopProgressChecker();
                    // Defaults to -1 when the extra is absent.
                    Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (id != fileId) return;

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterByStatus(DownloadManager.STATUS_FAILED);
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    query.setFilterById(id);

                    DownloadManager manager = (DownloadManager)context.getSystemService(DOWNLOAD_SERVICE);

                    Cursor cursor = manager.query(query);
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            Log.v("hoge", "downloaded");
                            File path = context.getExternalFilesDir("");
                            File file = new File(path, "susSmileAndroid.apk");
                            updateApk(file);
                        }
                    }

                    cursor.close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false when the archive can't be parsed, names another package, or either side has no
     * signature list, and also when the archive has no signatures. Otherwise the two signature
     * lists are compared as sets, so order and duplicates don't matter. Example: same package
     * signed with the installed key gives true; same package with another key gives false.
     */
    private boolean isPackageOfThisApp(File file) {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !packageName.equals(archive.packageName)) return false;
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0) return false;
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An APK that fails the package and signature check is deleted and an error dialog leading to
     * login is shown. Otherwise it hands the file to the system installer through a content URI.
     */
    private void updateApk(File file) {
        Log.v("hoge", "started");

        if (!isPackageOfThisApp(file)) {
            Log.e("hoge", "apk package or signature mismatch");
            file.delete();
            hasDialogShown = true;
            CustomAlertDialog dialog = new CustomAlertDialog(true);
            dialog.title = "通信エラー";
            dialog.message = "バージョンチェックに失敗しました";
            dialog.onOkClickListener = (dialogInterface, i) -> openNextActivity();
            dialog.show(getSupportFragmentManager(), null);
            return;
        }

        PackageInstaller installer = getPackageManager().getPackageInstaller();
        getContentResolver();
        // FileProvider throws IllegalArgumentException if the file is not under a path configured
        // for this authority.
        Uri apkUri = FileProvider.getUriForFile(this
                , getApplicationContext().getPackageName() + ".provider", file);

        // Every callback only logs. Nothing here reacts to the install result.
        PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {

            @Override
            public void onCreated(int sessionId) {
                Log.v("hoge", "SessionCallback#onCreate :" + sessionId);
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                Log.v("hoge", "SessionCallback#onBadgingChanged :" + sessionId);
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                Log.v("hoge", "SessionCallback#onActiveChanged : " + sessionId + ", boolean :" + active);
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                Log.v("hoge", "SessionCallback#onProgressChanged :sessionId=" + sessionId + ",progress=" + progress);
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                Log.v("hoge", "SessionCallback#onFinished :sessionId=" + sessionId + ",boolean=" + success);
            }

        };
        installer.registerSessionCallback(sessionCallback);

        Log.v("hoge", "install request");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK starts it as a separate
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Reposting in finally keeps the polling going even when checkProgress throws. Only
     * stopProgressChecker ends the chain.
     */
    private Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            try {
                checkProgress();
            } finally {
                handler.postDelayed(this, PROGRESS_DELAY);
            }
        }
    };

    private void checkProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // With SUCCESSFUL = 8 and FAILED = 16, the complement of 24 keeps the pending, running and
        // paused bits, so only unfinished downloads match.
        query.setFilterByStatus(~(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_SUCCESSFUL));

        Cursor cursor = manager.query(query);

        // The query is not filtered by id, so the first unfinished row decides what happens.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        Log.v("hoge", "download check status");
        // A paused download is treated as a failure: fileId is removed and an error dialog is
        // shown.
        if (status == DownloadManager.STATUS_PAUSED) {
            terminateDownloadManager();
        }

        cursor.close();
    }

    private void terminateDownloadManager() {
        Log.v("hoge", "download stopped");
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.remove(fileId);
        CustomAlertDialog dialog = new CustomAlertDialog(true);
        dialog.title = "通信エラー";
        dialog.message = "バージョンチェックに失敗しました";
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The first check runs at once on the caller's thread. Later checks come from the Runnable
     * reposting itself.
     */
    private void startProgressChecker() {
        if (!isProgressCheckerRunning) {
            progressChecker.run();
            isProgressCheckerRunning = true;
        }
    }

    /**
     * Removes any pending repost and clears the flag, so the checker can be started again.
     */
    private void stopProgressChecker() {
        handler.removeCallbacks(progressChecker);
        isProgressCheckerRunning = false;
    }

    /**
     * Starts an external activity by explicit package and class name. If it can't be started, for
     * example because it is not installed, the exception is caught and a toast is shown instead.
     */
    private void launchIntentManager() {
        try {
            Intent intent = new Intent();
            String packageName = "jp.casio.ht.intentmanager";
            String className = "jp.casio.ht.intentmanager.IntentManagerActivity";
            intent.setClassName(packageName, className);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    UserSingleton.getStr(R.string.im_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Started without a result request, so this activity stays underneath and its onResume runs
     * when the user returns.
     */
    private void openSetting() {
        Intent intent = new Intent(this, Activity910.class);
        startActivity(intent);
    }
}

/*
 * Installs a package stored as a zip file whose entries are named in apkEntries and obbEntries.
 * install first copies every obb entry to the shared obb directory. It then either extracts a
 * single apk and passes it to ApkInstaller, or streams all apks into one PackageInstaller session
 * and commits it. The session result arrives as a broadcast to a receiver registered once per
 * process, which opens the system confirmation screen or shows the failure message. Any exception
 * during install is caught and shown as a toast on the UI thread.
 */
package xapk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import app.install.ApkInstaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 一个可安装的分包安装包：obb 复制到 Android/obb/&lt;包名&gt;/，一个 apk 时走系统安装界面，
 * 多个 apk（split）时用 PackageInstaller 会话一起安装。
 */
public class InstallablePackage {

    /**
     * The broadcast action is the app's package name plus this suffix; package a.b gives
     * a.b.INSTALL_STATUS.
     */
    private static final String ACTION_INSTALL_STATUS = ".INSTALL_STATUS";
    /**
     * Registered on the first split install and kept for the rest of the process; later sessions
     * reuse it.
     */
    private static BroadcastReceiver statusReceiver;

    public final File file;
    public final List<String> apkEntries;
    public final List<String> obbEntries;
    public final String packageName;

    public InstallablePackage(File file, List<String> apkEntries, List<String> obbEntries, String packageName) {
        this.file = file;
        this.apkEntries = apkEntries;
        this.obbEntries = obbEntries;
        this.packageName = packageName;
    }

    public void install(Activity activity) {
        try (ZipFile zipFile = new ZipFile(file)) {
            for (String name : obbEntries) {
                File obbFile = new File(name);
                // The entry's parent folder names the obb package. "x/com.game/main.obb" goes to
                // Android/obb/com.game/main.obb, while a bare "main.obb" falls back to
                // packageName.
                String pkg = obbFile.getParentFile() != null ? obbFile.getParentFile().getName() : packageName;
                File target = new File(Environment.getExternalStorageDirectory(),
                        "Android" + File.separator + "obb" + File.separator + pkg + File.separator + obbFile.getName());
                try (InputStream in = zipFile.getInputStream(zipFile.getEntry(name))) {
                    ZipUtils.copy(in, target);
                }
            }
            // Exactly one apk goes through ApkInstaller; any other count takes the session path.
            if (apkEntries.size() == 1) {
                // ApkInstaller takes a File, so the entry is first copied out under the extract
                // path, keeping its file name but not its folders.
                File apk = new File(PackageFormats.getExtractPath(file), new File(apkEntries.get(0)).getName());
                try (InputStream in = zipFile.getInputStream(zipFile.getEntry(apkEntries.get(0)))) {
                    ZipUtils.copy(in, apk);
                }
                ApkInstaller.installApk(activity, apk);
            } else {
                installSplits(activity, zipFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A toast must be shown on the main thread. runOnUiThread makes that true even when
            // install runs on a worker thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, "安装失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
    }

    private void installSplits(Activity activity, ZipFile zipFile) throws IOException {
        // The application context outlives the activity, so the receiver and the pending intent
        // are not tied to one screen.
        Context context = activity.getApplicationContext();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            for (String name : apkEntries) {
                ZipEntry entry = zipFile.getEntry(name);
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = session.openWrite(new File(name).getName(), 0, entry.getSize())) {
                    byte[] buffer = new byte[64 * 1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    // fsync flushes this split's bytes to storage before its stream closes. commit
                    // is reached only after every split has been written.
                    session.fsync(out);
                }
            }
            String action = context.getPackageName() + ACTION_INSTALL_STATUS;
            // The receiver is registered before commit so that a result broadcast cannot arrive
            // with no one listening.
            registerStatusReceiver(context, action);
            // From Android 12 (S) a PendingIntent must declare whether it is mutable. It is made
            // mutable so the installer can add the status extras the receiver reads.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // Using sessionId as the request code gives each session its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of one that already matches.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(action).setPackage(context.getPackageName()), flags);
            session.commit(pendingIntent.getIntentSender());
        }
    }

    /**
     * 安装会话的结果：需要用户确认时打开系统确认界面，失败时提示
     */
    private static synchronized void registerStatusReceiver(Context context, String action) {
        // Later calls return here, so the receiver and its action stay those of the first call.
        if (statusReceiver != null) {
            return;
        }
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status extra counts as failure.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        // The receiver's context is not an activity, so the confirmation screen
                        // has to start in a new task.
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirm);
                    }
                } else if (status != PackageInstaller.STATUS_SUCCESS) {
                    // Success shows nothing. Every other status, including the failure default,
                    // shows the installer's message.
                    Toast.makeText(context, "安装失败: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE), Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // From Tiramisu the export flag is passed. The PendingIntent is sent under this app's
        // identity, so a receiver that is not exported still gets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(statusReceiver, filter);
        }
    }
}

/*
 * Installs a package file from an Activity, choosing a route by its extension. A plain apk goes to
 * the system installer, optionally after its obb files are copied under Android/obb/<package>.
 * xapk, apks and zip archives are parsed by PackageFormats; apkm files are first decrypted into an
 * apks, and apkb bundles are unzipped to find an apk plus its obb files. Every route that reaches
 * an install ends in installApk or InstallablePackage.install. The obb helpers share the two name
 * patterns, whose second group gives the package folder.
 */
package app.install;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.concurrent.TaskExecutors;
import app.ui.PromptDialog;
import app.util.AppContextHolder;
import app.util.CollectionUtils;
import app.util.FileUtils;
import xapk.InstallablePackage;
import xapk.PackageFormats;
import xapk.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * apk文件通用安装器
 */
public class ApkInstaller {

	/**
	 * Group 1 is the obb version and group 2 the package name; for main.12.com.foo.game.obb they
	 * give 12 and com.foo.game.
	 */
	public static final Pattern MAIN_OBB_PATTERN = Pattern.compile("main\\.(\\d+)\\.(.+)\\.obb");
	public static final Pattern PATCH_OBB_PATTERN = Pattern.compile("patch\\.(\\d+)\\.(.+)\\.obb");

	/**
	 * Versions are compared only when both names are main obbs, or failing that when both are
	 * patch obbs. A main against a patch, or any name fitting neither pattern, gives false.
	 * main.12.x.obb against main.9.x.obb gives true, and a version too long for an int throws
	 * NumberFormatException.
	 */
	public static boolean isNewerObb(String name, String otherName) {
		Matcher m1 = MAIN_OBB_PATTERN.matcher(name);
		Matcher m2 = MAIN_OBB_PATTERN.matcher(otherName);
		if (m1.find() && m2.find()) {
			int v1 = Integer.parseInt(m1.group(1));
			int v2 = Integer.parseInt(m2.group(1));
			return v1 > v2;
		}
		m1 = PATCH_OBB_PATTERN.matcher(name);
		m2 = PATCH_OBB_PATTERN.matcher(otherName);
		if (m1.find() && m2.find()) {
			int v1 = Integer.parseInt(m1.group(1));
			int v2 = Integer.parseInt(m2.group(1));
			return v1 > v2;
		}
		return false;
	}

	/**
	 * 安装文件
	 *
	 * @param activity 安装的Activity
	 * @param sourceApkFile 被安装的文件，可以是多种格式
	 * @param obbFiles 需要复制的obb文件
	 */
	public static void installFile(@NonNull final Activity activity, @NonNull final File sourceApkFile, String... obbFiles) {
		//8.0以上需要检查安装的权限，没有的话就去获取，有的话就直接安装
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
			// Opens the unknown-sources settings screen under request code 20000 and stops. The
			// install is not resumed here, so installing afterwards needs a fresh call.
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			activity.startActivityForResult(intent, 20000);
			return;
		}

		if (!sourceApkFile.exists()) {
			TaskExecutors.getInstance().getMainExecutor().execute(() -> AppContextHolder.INSTANCE.makeToast("安装失败: 找不到安装包, 文件可能被移动或者删除", Toast.LENGTH_LONG).show());
			return;
		}

		// Extensions are matched case-insensitively, and a name matching none of them is dropped
		// without any message.
		String lowerCase = sourceApkFile.getName().toLowerCase();
		if (lowerCase.endsWith(".apk")) {
			if (obbFiles == null || obbFiles.length == 0) {
				installApk(activity, sourceApkFile);
			} else {
				installWithObb(activity, sourceApkFile, obbFiles);
			}
		}  else if (lowerCase.endsWith(".xapk") || lowerCase.endsWith(".apks") || lowerCase.endsWith(".zip")) {
			installXapk(activity, sourceApkFile);
		} else if (lowerCase.endsWith(".apkm")) {
			decryptAndInstall(activity, sourceApkFile);
		} else if (lowerCase.endsWith(".apkb")) {
			installBundle(activity, sourceApkFile);
		}
	}

	public static void installApk(@NonNull final Activity activity, @NonNull final File sourceApkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//先获取是否有安装未知来源应用的权限
			boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
			if (haveInstallPermission) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The read grant lets the installer open the content URI, and the result comes
				// back under request code 10999.
				Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.gardevel.tool.fileProvider", sourceApkFile);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				activity.startActivityForResult(intent, 10999);
			} else {
				// Without the permission, a non-cancelable dialog is shown on the UI thread.
				// Confirming requests the install permission with code 2, and declining closes the
				// activity.
				activity.runOnUiThread(() -> {
					PromptDialog.Builder builder = new PromptDialog.Builder(activity);
					builder.setMessage("Android8.0安装应用需要打开未<br />知来源权限，请去设置中开启权限");
					builder.setTitle("安装权限");
					builder.setPositiveButton("去设置", (dialog, which) -> {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 2);
                    });
					builder.setNegativeButton("取消", (dialog, which) -> {
						dialog.dismiss();
						activity.finish();
					});
					Dialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				});
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
				// 参数1 上下文, 参数2 Provider主机地址和清单文件中保持一致   参数3 共享的文件
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Uri apkUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.gardevel.tool.fileProvider", sourceApkFile);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				activity.startActivityForResult(intent, 10999);
			} else {
				intent.setDataAndType(Uri.fromFile(sourceApkFile), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivityForResult(intent, 10999);
			}
		}
	}

	public static void installBundle(Activity activity, File sourceApkFile) {
		String outputPath = PackageFormats.getExtractPath(sourceApkFile);
		if (TextUtils.isEmpty(outputPath)) {
			activity.runOnUiThread(() -> Toast.makeText(activity, "解压失败", Toast.LENGTH_LONG).show());
			return;
		}
		File outputDir = new File(outputPath);
		try {
			ZipUtils.unzip(sourceApkFile, outputPath);
		} catch (Exception e){
			TaskExecutors.getInstance().getMainExecutor().execute(() -> AppContextHolder.INSTANCE.makeToast("解压失败", Toast.LENGTH_LONG).show());
			return;
		}
		File apk = null;
		List<File> obbFiles = new ArrayList<>();
		// Archives nested in the bundle are unzipped into the same folder, so the second listing
		// also sees their apk and obb files.
		for (File file : outputDir.listFiles()) {
			if (file.getName().endsWith(".zip")) {
				try {
					ZipUtils.unzip(file, outputPath);
				} catch (Exception e){
					TaskExecutors.getInstance().getMainExecutor().execute(() -> AppContextHolder.INSTANCE.makeToast("解压失败", Toast.LENGTH_LONG).show());
					return;
				}
			}
		}
		// If several apk files are present, the one listed last wins, and listFiles promises no
		// order.
		for (File file : outputDir.listFiles()) {
			if (file.getName().endsWith(".apk")) {
				apk = file;
			} else if (file.getName().endsWith(".obb")) {
				obbFiles.add(file);
			}
		}
		// Both an apk and at least one obb are required; a bundle holding only an apk is rejected
		// as malformed.
		if (apk != null && obbFiles.size() != 0) {
			String[] obbs = new String[obbFiles.size()];
			CollectionUtils.map(obbFiles, File::getAbsolutePath).toArray(obbs);
			installWithObb(activity, apk, obbs);
			// 清理资源
			for (File file : obbFiles) {
				// deleteOnExit only schedules removal for when the virtual machine exits, so
				// nothing is deleted while the install runs.
				file.deleteOnExit();
			}
			apk.deleteOnExit();
			apk.getParentFile().deleteOnExit();
		} else {
			activity.runOnUiThread(() -> Toast.makeText(activity, "安装包内容错误", Toast.LENGTH_LONG).show());
		}
	}

	public static void decryptAndInstall(Activity activity, File apkFile) {
		String name = apkFile.getName();
		// Strips the last extension, so game.apkm becomes xapkinstall/game_decrypt.apks under
		// external storage, which installXapk then parses like any apks file.
		name = name.substring(0, name.lastIndexOf("."));
		String decryptPath = Environment.getExternalStorageDirectory() + File.separator + "xapkinstall" + File.separator + name + "_decrypt.apks";
		File decryptFile = new File(decryptPath);
		ApkmDecryptor.decrypt(apkFile.getAbsolutePath(), decryptPath);

		installXapk(activity, decryptFile);
	}

	/**
	 * Missing paths are skipped, and an empty list returns true. The first name fitting neither
	 * obb pattern, or the first failed copy, ends the loop with false. main.12.com.foo.obb lands
	 * at Android/obb/com.foo/main.12.com.foo.obb.
	 */
	public static boolean copyObbFiles(String... obbFiles) {
		for (String path : obbFiles) {
			File file = new File(path);
			if (file.exists()) {
				Matcher matcher = matchObbName(file.getName());
				if (matcher == null) {
					return false;
				}
				String packageName = matcher.group(2);
				String obbPath = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb" + File.separator + packageName + File.separator + file.getName();
				if (!FileUtils.copyFile(file.getAbsolutePath(), obbPath)) {
					return false;
				}
			}
		}
		return true;
	}

	public static void installWithObb(@NonNull final Activity activity, @NonNull final File sourceApkFile, String... obbFiles) {
		// The install starts only after every present obb has been copied; any copy failure shows
		// a toast and skips the install.
		if (copyObbFiles(obbFiles)) {
			installApk(activity, sourceApkFile);
		} else {
			activity.runOnUiThread(() -> Toast.makeText(activity, "安装失败：复制obb文件出错", Toast.LENGTH_LONG).show());
		}
	}

	public static void installXapk(Activity activity, @NonNull File sourceApkFile) {
		// A null parse result, for a file PackageFormats cannot read, ends the call without any
		// message.
		InstallablePackage installablePackage = PackageFormats.parse(sourceApkFile.getPath());
		if (installablePackage != null) {
			installablePackage.install(activity);
		}
	}

	@Nullable
	public static Matcher matchObbName(String name) {
		// The matcher is returned only after find succeeds, so callers can read its groups
		// directly; main is tried before patch.
		Matcher matcher = MAIN_OBB_PATTERN.matcher(name);
		if (matcher.find()) {
			return matcher;
		}
		matcher = PATCH_OBB_PATTERN.matcher(name);
		if (matcher.find()) {
			return matcher;
		}
		return null;
	}
}

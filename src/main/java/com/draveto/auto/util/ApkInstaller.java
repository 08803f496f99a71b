/*
 * Starts the system installer for an APK given as a File or a path, and ignores a blank path or a
 * missing file. The ACTION_VIEW intent carries the APK MIME type and is started from the
 * application context in a new task.
 */
package com.draveto.auto.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.draveto.auto.InitApp;

import java.io.File;

public abstract class ApkInstaller {

	private static File toFile(String filePath) {
		// A null or whitespace-only path yields null, which installApk(File) then ignores.
		if (isBlank(filePath)) {
			return null;
		}
		return new File(filePath);
	}

	private static Intent createInstallIntent(File apkFile, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data;
		String type = "application/vnd.android.package-archive";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			data = Uri.fromFile(apkFile);
		} else {
			String authority = InitApp.getAppContext().getPackageName() + ".fileprovider";
			data = FileProvider.getUriForFile(InitApp.getAppContext(), authority, apkFile);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		InitApp.getAppContext().grantUriPermission(InitApp.getAppContext().getPackageName(), data,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(data, type);
		return newTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
	}

	public static void installApk(File apkFile) {
		if (!isFileExists(apkFile)) {
			return;
		}
		InitApp.getAppContext().startActivity(createInstallIntent(apkFile, true));
	}

	public static void installApk(String apkFilePath) {
		installApk(toFile(apkFilePath));
	}

	private static boolean isFileExists(File file) {
		return file != null && file.exists();
	}

	private static boolean isBlank(String str) {
		if (str == null) return true;
		int len = str.length();
		for (int i = 0; i < len; ++i) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

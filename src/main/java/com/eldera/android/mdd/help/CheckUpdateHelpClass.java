/*
 * Reads the installed app's version name, and downloads an update package over HTTP into external
 * storage. The download reports its byte progress to a ProgressDialog as it goes.
 */
package com.eldera.android.mdd.help;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: 版本更新（当前版本号、下载新版本）
 */
public class CheckUpdateHelpClass {

	/** 已安装的 versionName */
	public static String getVersionName(Context context) {
		try {
			// Any failure of the package lookup yields an empty string instead of an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Downloads to getSDPath()/mddForAndroid/download/mddForAndroid<version>.apk, keeping pd's max
	 * and progress. Throws when the download fails.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd, String version) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(AnalysisJsonUtil.overtime);
		// Any status other than 200 aborts before the file is created, so an error reply never
		// lands on disk.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("download failed: " + conn.getResponseCode());
		}
		// The max is the Content-Length, which is -1 when the server sends none.
		pd.setMax(conn.getContentLength());
		File dir = new File(GbbHelpClass.getSDPath() + "/mddForAndroid/download");
		// The result is not checked; if the folder cannot be made, the FileOutputStream below
		// throws instead.
		dir.mkdirs();
		File file = new File(dir, "mddForAndroid" + version + ".apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len, total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress is the running byte total, on the same scale as the max: three full
				// reads of 4096 bytes show 12288.
				pd.setProgress(total);
			}
		} finally {
			// Both streams are closed even when a read or write throws, and the exception still
			// reaches the caller.
			fos.close();
			is.close();
		}
		return file;
	}
}

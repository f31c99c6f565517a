/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it gathers
 * package and device details, shows a toast, writes a log file and kills the process. init must
 * run first, because it stores the Context used for the package lookup and the toast, and it keeps
 * the previous default handler. collectDeviceInfo fills the infos map, which writeCrashLog then
 * prints ahead of the stack traces, and the static crashInfo string is shared with
 * CrashToastThread.
 */
package com.selvalix.unityadapt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Key/value pairs written at the head of each crash log; a later collection overwrites entries
	 * with the same key.
	 */
	private Map<String, String> infos = new HashMap<String, String>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private Thread.UncaughtExceptionHandler defaultHandler;

	Context context;

	private static CrashHandler instance;
	public static String crashInfo = "";

	private CrashHandler() {
	}

	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}

		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		boolean handled = false;
		if (ex == null) {
			handled = false;
		} else {
			this.collectDeviceInfo(this.context);
			CrashToastThread toastThread = new CrashToastThread(this);
			toastThread.start();
			this.writeCrashLog(ex);
			handled = true;
		}

		// Any non-null exception sets handled, so it takes the else branch and ends the process
		// below.
		if (!handled && this.defaultHandler != null) {
			CallbackAdapt.debug("uncaughtException : " + ex.toString());
			this.defaultHandler.uncaughtException(thread, ex);
		} else {
			crashInfo = "uncaughtException : " + ex.toString() + ", Process Will Exit";
			try {
				// The three-second pause gives the toast thread time to show its message before
				// the process is killed.
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				Log.e("CrashHandler", "error : ", e);
			}
			Log.e("CrashHandler", crashInfo);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}

	}

	private void collectDeviceInfo(Context ctx) {
		try {
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				String versionName = packageInfo.versionName == null ? "null"
						: packageInfo.versionName;
				String versionCode = "" + packageInfo.versionCode;
				this.infos.put("versionName", versionName);
				this.infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "an error occured when collect package info",
					e);
		}

		// Reads every static field that Build declares through reflection; a field whose value
		// fails to read or is null is logged and skipped.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				this.infos.put(field.getName(),
						field.get(null).toString());
				Log.d("CrashHandler", field.getName() + " : "
						+ field.get(null));
			} catch (Exception e) {
				Log.e("CrashHandler",
						"an error occured when collect crash info", e);
			}
		}

	}

	/**
	 * Builds the report text and writes it to a new file, returning the file name, or null when
	 * writing fails.
	 */
	private String writeCrashLog(Throwable ex) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : this.infos.entrySet()) {
			sb.append(entry.getKey() + '=' + entry.getValue() + '\n');
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);

		// printStackTrace already prints the cause chain, so each cause is printed again after the
		// main trace.
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(printWriter);
		}

		printWriter.close();
		sb.append(writer.toString());

		try {
			long timestamp = System.currentTimeMillis();
			// Names look like crash-<date as yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log; the
			// millisecond part keeps names distinct within one second.
			String fileName = "crash-" + this.dateFormat.format(new Date()) + "-"
					+ timestamp + ".log";
			String path = "";
			boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
			boolean exists = Environment.getExternalStorageDirectory().exists();
			// The crashlog folder is used only when external storage is mounted and its root
			// exists; otherwise path stays empty and the bare file name is used.
			if (mounted && exists) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/crashlog/";
			}

			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(path + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(sb.toString().getBytes());
			} finally {
				fos.close();
			}
			result = fileName;
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...",
					e);
		}

		return result;
	}
}

/*
 * Writes timestamped, tab-separated lines to one static append-mode file stream. Nothing is opened
 * or written unless setEnabled(true) was called before openLog.
 */
package com.selrifen.equar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger.java - Collect system, user and program events and store in a file.
 * 
 */
public class Logger {

	private static boolean enabled = false;
	private static String filePath = "log.log";
	private static FileOutputStream logStream = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy\tHH:mm:ss");

	private Logger(){}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setLogFilePath(String filePath) {
		Logger.filePath = filePath;
	}

	public static boolean openLog() {
		if (!enabled) {
			return false;
		} else if (logStream != null) {
			return true;
		}

		try {
			logStream = new FileOutputStream(new File(filePath), true);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean closeLog() {
		if (!enabled) {
			return false;
		}

		try {
			// If the stream is already null, the exception is caught and false is returned.
			logStream.flush();
			logStream.close();
			logStream = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean log(String tag, String log) {
		if (!enabled) {
			return false;
		} else if (logStream == null) {
			return false;
		}

		try {
			// Each line is date, time, tag and message, separated by tabs.
			String msg = dateFormat.format(new Date()) + "\t" + tag + "\t" + log + "\n";
			logStream.write(msg.getBytes());
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}

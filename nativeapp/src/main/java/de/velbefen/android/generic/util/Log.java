package de.velbefen.android.generic.util;

import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Logcat wrapper with one tag for the whole app. Levels go from VERBOSE (0) to ERROR (4); a message
 * is written when its level is at least the configured one. Messages of a named instance (e.g. a
 * fragment's lifecycle) can be logged under their own level, and debugAll only logs for instances
 * that were registered.
 */
public class Log {

	public static final int VERBOSE = 0;
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;

	private static String tag = "Log";
	private static int maxInstances = 100;
	private static int logLevel = VERBOSE;
	private static int instanceLogLevel = VERBOSE;
	private static final Set<String> instances = new HashSet<String>();

	/**
	 * @param appTag           tag of every logcat line
	 * @param maxInstances     how many instances can be registered at most
	 * @param logLevel         lowest level written for plain messages
	 * @param instanceLogLevel lowest level written for instance messages
	 */
	public static void initialize(String appTag, int maxInstances, int logLevel, int instanceLogLevel) {
		Log.tag = appTag;
		Log.maxInstances = maxInstances;
		Log.logLevel = logLevel;
		Log.instanceLogLevel = instanceLogLevel;
	}

	public static synchronized void registerInstance(String instance) {
		if (instances.size() < maxInstances) {
			instances.add(instance);
		}
	}

	private static synchronized boolean isRegistered(String instance) {
		return instances.contains(instance);
	}

	private static void write(int level, int minLevel, String message, Throwable throwable) {
		if (level < minLevel) {
			return;
		}
		String text = message == null ? "null" : message;
		if (throwable != null) {
			text += '\n' + android.util.Log.getStackTraceString(throwable);
		}
		// android.util.Log priorities start at VERBOSE = 2.
		android.util.Log.println(level + android.util.Log.VERBOSE, tag, text);
	}

	public static void verbose(String message) {
		write(VERBOSE, logLevel, message, null);
	}

	public static void verbose(String message, Throwable throwable) {
		write(VERBOSE, logLevel, message, throwable);
	}

	public static void debug(String message) {
		write(DEBUG, logLevel, message, null);
	}

	public static void debug(String message, Throwable throwable) {
		write(DEBUG, logLevel, message, throwable);
	}

	/**
	 * Message of a named instance, prefixed with the instance name.
	 */
	public static void debug(String instance, String message) {
		write(DEBUG, instanceLogLevel, instance + ": " + message, null);
	}

	/**
	 * Writes the message once for every given instance that is registered.
	 */
	public static void debugAll(String message, String... instances) {
		for (String instance : instances) {
			if (isRegistered(instance)) {
				write(DEBUG, instanceLogLevel, instance + ": " + message, null);
			}
		}
	}

	/**
	 * Like debugAll, marking the start of a step of the given object.
	 */
	public static void debugAllStart(String message, Object object, String... instances) {
		debugAll("START " + message + " (" + System.identityHashCode(object) + ")", instances);
	}

	public static void info(String message) {
		write(INFO, logLevel, message, null);
	}

	public static void info(String instance, String message, Throwable throwable) {
		write(INFO, instanceLogLevel, instance + ": " + message, throwable);
	}

	public static void warn(String message) {
		write(WARN, logLevel, message, null);
	}

	public static void warn(String message, Throwable throwable) {
		write(WARN, logLevel, message, throwable);
	}

	public static void error(String message) {
		write(ERROR, logLevel, message, null);
	}

	public static void error(Throwable throwable) {
		write(ERROR, logLevel, throwable == null ? null : throwable.getMessage(), throwable);
	}

	public static void error(String message, Throwable throwable) {
		write(ERROR, logLevel, message, throwable);
	}

	public static void error(String instance, String message) {
		write(ERROR, instanceLogLevel, instance + ": " + message, null);
	}

	public static void error(String instance, String message, Throwable throwable) {
		write(ERROR, instanceLogLevel, instance + ": " + message, throwable);
	}

	/**
	 * Readable name of a MotionEvent action, e.g. "ACTION_DOWN".
	 */
	public static String logMotionEventAction(int action) {
		return MotionEvent.actionToString(action);
	}
}

/*
 * Static front over AppContext.prefs() that reads and writes staging settings per UrlType: the
 * selected option index, a custom URL and a URL. It also holds a log flag and enums naming the URL
 * types and build types, each with a display name.
 */
package de.qualatra.android.generic.context;

public class Staging {

	/**
	 * Kept only in memory and starts false, unlike the other settings here, which go through
	 * prefs.
	 */
	private static boolean showLog;

	public static int getSelectedOption(UrlType uiType) {
		return AppContext.prefs().getStagingOptionSelected(uiType);
	}

	public static void setSelectedOption(UrlType uiType, int index) {
		AppContext.prefs().setStagingOptionSelected(uiType, index);
	}

	public static String getCustomUrl(UrlType urlType) {
		return AppContext.prefs().getStagingCustomUrl(urlType);
	}

	public static void setCustomUrl(UrlType urlType, String url) {
		AppContext.prefs().setStagingCustomUrl(urlType, url);
	}

	public static String getUrl(UrlType urlType) {
		return AppContext.prefs().getStagingUrl(urlType);
	}

	public static void setUrl(UrlType urlType, String url) {
		AppContext.prefs().setStagingUrl(urlType, url);
	}

	public static void setShowLog(boolean showLog) {
		Staging.showLog = showLog;
	}
	
	public static boolean isLogShown() {
		// True only while AppContext.isStaging() holds and the flag was set, so setting it outside
		// staging shows no log.
		return AppContext.isStaging() && showLog;
	}

	public enum UrlType {

		BRANDING("branding"), MENU("menu"), FEED("feed"), DETAIL("detail");

		private String name;

		UrlType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum BuildType {

		LIVE("Live"), STAGING("Staging"), CUSTOM("Custom"), ADDITIONAL(
				"Additional");

		private String name;

		BuildType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}


}

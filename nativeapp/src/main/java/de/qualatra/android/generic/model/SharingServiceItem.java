/*
 * Wraps a resolved activity offered for sharing, exposing its icon, label, package and class name.
 * It classifies the activity once, at construction, into a SharingItemType by matching substrings
 * of the package name.
 */
package de.qualatra.android.generic.model;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * Class for describing all sharing items
 */
public class SharingServiceItem {

	private ResolveInfo appInfo;

	public SharingItemType type;

	public SharingServiceItem(ResolveInfo appInfo) {
		this.appInfo = appInfo;

		type = getType(appInfo);
	}

	public Drawable loadIcon(PackageManager packageManager) {
		return this.appInfo.activityInfo.loadIcon(packageManager);
	}

	public CharSequence getApplicationLabel(PackageManager packageManager) {
		return this.appInfo.loadLabel(packageManager);
	}

	public String getPackageName() {
		return appInfo.activityInfo.packageName;
	}

	public String getClassName() {
		return appInfo.activityInfo.name;
	}

	public ResolveInfo getAppInfo() {
		return appInfo;
	}

	private SharingItemType getType(ResolveInfo appInfo) {

		// Checks the constants in declaration order and returns the first whose key occurs in the
		// package name, so a package containing both "mail" and "twitter" becomes EMAIL; OTHER's
		// empty key matches any name.
		for (SharingItemType sharingItemType : SharingItemType.values()) {

			if (appInfo.activityInfo.packageName.contains(sharingItemType.getPackageNameKey())) {
				return sharingItemType;
			}
		}
		return SharingItemType.OTHER;

	}

	public enum SharingItemType {
		EMAIL("mail"),
		TWITTER("twitter"),
		OTHER("");

		private String packageName;

		SharingItemType(String packageName) {
			this.packageName = packageName;
		}

		private String getPackageNameKey() {
			return packageName;
		}

	}

}

/*
 * Checks a single runtime permission for an activity or fragment and can start the system request
 * when it is missing. On devices before Android 6.0 (API 23), permissions are granted at install,
 * so both checks return true there.
 */
package de.velbefen.android.generic.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.velbefen.android.generic.app.GenericAppContext;

public class PermissionsUtil {

	public static boolean isPermissionGranted(Activity activity, String permission, int mediaType, boolean request) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			if (permissionGranted(activity.checkSelfPermission(permission))) {
				
				return true;
			}
			
			if (request) {
			
				// The request runs asynchronously: false is returned now, and mediaType comes back
				// as the request code in the activity's onRequestPermissionsResult.
				ActivityCompat.requestPermissions(activity, new String[]{permission}, mediaType);
			}
			
			return false;
		}
		
		return true;
	}

	public static boolean isPermissionGranted(Fragment fragment, String permission, int mediaType, boolean request) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// fragments do not necessarily have a context,
			// so the app's context is used for the permission check
			if (permissionGranted(ContextCompat.checkSelfPermission(GenericAppContext.context(), permission))) {
				
				return true;
			}
			
			if (request) {
			
				// Requesting through the fragment delivers the result to the fragment's own
				// onRequestPermissionsResult, with mediaType as the request code.
				fragment.requestPermissions(new String[]{permission}, mediaType);
			}
			
			return false;
		}
		
		return true;
	}

	
	public static boolean permissionGranted(int result) {
		
		return result == PackageManager.PERMISSION_GRANTED;
	}
}

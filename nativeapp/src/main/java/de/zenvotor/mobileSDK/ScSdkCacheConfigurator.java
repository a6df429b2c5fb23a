package de.zenvotor.mobileSDK;

/**
 * Use this to set up global static parameters for the Mobile-SDK
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ScSdkCacheConfigurator {

	/**
	 * When this is set to false, the remote script for smartPlayerScript will be used.
	 * @param useBundledSmartPlayScript
	 */
	public static void disablePlayerScriptUpdate(boolean useBundledSmartPlayScript) {
		ScSdkCache.USE_BUILT_IN_SDK = useBundledSmartPlayScript;
	}

	/**
	 * When this is set to false, the remote script for smartPlayerScript will be used.
	 * @return {@code true} if instead of the remote loaded script the App's local script will be used
	 */
	public static boolean isPlayScriptUpdateDisabled() {
		return ScSdkCache.USE_BUILT_IN_SDK;
	}

}

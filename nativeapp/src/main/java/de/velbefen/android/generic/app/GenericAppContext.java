package de.velbefen.android.generic.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import de.velbefen.android.generic.receivers.NetworkStateReceiver;

/**
 * Static access to the application context and to display and device facts. initialize must run
 * first, in Application.onCreate.
 */
public class GenericAppContext {

    protected static Context context;

    /**
     * When set, isLandscape() answers from the value stored by the last isLandscape(true) or first
     * call instead of reading the configuration each time.
     */
    private static boolean cacheLandscape;
    private static Boolean landscape;

    /**
     * Keeps the application context and starts listening to connectivity changes (a manifest
     * receiver for them gets nothing from API 24 on).
     */
    public static void initialize(Context applicationContext) {
        context = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
        ContextCompat.registerReceiver(context, new NetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static Context context() {
        return context;
    }

    /**
     * Dev builds are the debuggable ones.
     */
    public static boolean isDev() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setCacheLandscape(boolean cache) {
        cacheLandscape = cache;
    }

    public static boolean isLandscape() {
        return isLandscape(!cacheLandscape);
    }

    /**
     * @param refresh read the current configuration again instead of the stored value
     */
    public static boolean isLandscape(boolean refresh) {
        if (refresh || landscape == null) {
            landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return landscape;
    }

    /**
     * Phones have a smallest width below 600 dp.
     */
    public static boolean isPhone() {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAutoRotationOn() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private static DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return metrics().heightPixels;
    }

    public static float getDisplayDensity() {
        return metrics().density;
    }

    /**
     * Size of the whole display, including system bars.
     */
    public static Point getDisplayRealSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getNotificationBarHeight() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Rounded pixels for dp, e.g. 10 dp at density 3 gives 30.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * getDisplayDensity());
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static String getLineBreakChar() {
        return System.getProperty("line.separator", "\n");
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersion() {
        return packageInfo().versionName;
    }

    public static int getAppVersionCode() {
        return (int) packageInfo().getLongVersionCode();
    }
}

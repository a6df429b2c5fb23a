/*
 * Ranks the apps a user shares with, so the share menu can offer the most used ones first, topped
 * up with known apps that accept plain-text sends. Constructing the singleton starts a background
 * load. It reads the stored history of up to RECENT_COUNT shares from the prefs and queries the
 * installed send targets, then marks itself initialized and calls the single registered listener.
 * Each share goes through onArticleShared, which appends to the history, rewrites the prefs,
 * updates the per-app usage holders, re-sorts them and notifies the listener. The install and
 * uninstall callbacks rebuild or prune the lists. The public mutators and getters synchronize on
 * the singleton, as does the background load, so they do not interleave on the lists.
 */
package de.qualatra.android.generic.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class containing methods and objects needed for article and
 * photo sharing feature.
 */
public enum ShareUtil {
    
    INSTANCE;
    
    /**
     * Capacity of the share history: once it holds this many entries, each new share drops the
     * oldest one.
     */
    public static final int RECENT_COUNT = 10;
    
    /**
     * Each history entry has the form "package;activityClass", and entries are joined with "#"
     * into a single prefs string, e.g. "a.b;a.b.Send#c.d;c.d.Main".
     */
    private static final String SEPARATOR_ENTRY = ";";
    private static final String SEPARATOR_ENTRIES = "#";
	
    /**
     * Share history, oldest first. An entry's index here is the position stored in
     * ShareServiceHolder, so all positions shift down by one whenever the oldest entry is dropped.
     */
    private List<String> recent = new ArrayList<>();
    
    /**
     * One holder per distinct package/activity pair in the history, kept sorted by comparator so
     * the most used come first.
     */
    private List<ShareServiceHolder> shareServices = new ArrayList<>();
	
    /**
     * Installed send targets that match a DefaultApplication, in that enum's declaration order.
     */
    private List<ShareService> defaultServices = new ArrayList<>();
	
	/**
	 * Orders holders by how often they occur in the history, descending, and on a tie by their
	 * most recent position, descending. A at positions [1,4] and B at [7] puts A first by count; C
	 * at [2,3] ties with A on count, and A wins because 4 > 3.
	 */
	private static Comparator<ShareServiceHolder> comparator = new Comparator<ShareServiceHolder>() {
		
		@Override
		public int compare(final ShareServiceHolder lhs, final ShareServiceHolder rhs) {
			int c = rhs.positions.size() - lhs.positions.size();
			if (c == 0) {
				c = rhs.max - lhs.max;
			}
			return c;
		}
	};
	
    private OnShareServicesUpdatedListener onShareServicesUpdatedListener;
	private boolean initialized;
	
    /**
     * The enum constant is built on first use of ShareUtil, so any first access starts the
     * background load.
     */
    ShareUtil() {
    	init();
    }
    
	private void init() {
		new AbstractAsyncTask() {
			
			@Override
			protected Object extendedDoInBackground() {
				// Holding the singleton's lock while filling the lists keeps the synchronized
				// public methods off them until both are complete.
				synchronized (ShareUtil.this) {
					// get all possible services
					defaultServices = initializeDefaultServices();
					// Read stored recent service info from Prefs and fill our list containers
					readFromPrefs();
				}
				return null;
			}
			
			@Override
			public void extendedOnPostExecuteStarts(final Object result) {
				super.extendedOnPostExecuteStarts(result);
				// Set only after the load, so that setOnShareServicesUpdatedListener knows whether
				// to call a newly set listener at once.
				initialized = true;
				// notify the interested listeners
				if (onShareServicesUpdatedListener != null) {
					onShareServicesUpdatedListener.onUpdated();
				}
			}
		}.executeOnSeparateThread();
    }
    
    /**
     * Returns a list with {@link ShareService} objects depending on the
     * last records about which application the user used the most times for
     * sharing and fill up if necessary with {@link DefaultApplication} enum
     * values.
     * @param maxCount maximum number of services to return
     * @param fillWithDefaults whether to fill up the list with default services
     * @return If the local prefs have no records, return default list if
     *         asked for.
     */
    public synchronized List<ShareService> getRecommendedShareServices(final int maxCount, final boolean fillWithDefaults) {
    	
    	final PackageManager pm = AppContext.context().getPackageManager();
    	final List<ShareService> list = getRecentShareServicesByUser(pm, maxCount);
    	if(list.size() < maxCount && fillWithDefaults) {
	    	// Defaults are cut to the number of free slots before duplicates are dropped, so the
	    	// result can stay shorter than maxCount. With maxCount 4, recent [WhatsApp, Gmail] and
	    	// defaults [WhatsApp, Gmail, FB], the sublist is [WhatsApp, Gmail]; both are already
	    	// present, so the result keeps two entries.
	    	for (final ShareService defaultService : getDefaultServices(maxCount - list.size())) {
	    		boolean contains = false;
	    		for (final ShareService shareService : list) {
					// This is ShareService's own equals overload, which compares package and
					// activity name.
					if(shareService.equals(defaultService)) {
						contains = true;
						break;
					}
				}
	    		if(!contains) {
	    			list.add(defaultService); 
	    		}
			}
    	}
        return list;
    }
    
    /**
     * Records one share. recentCount ends as the new entry's index in recent: with 10 entries
     * stored, the new one is appended at index 10, the oldest is removed, and recentCount becomes
     * 9.
     */
    public synchronized void onArticleShared(final ResolveInfo info) {
    	int recentCount = recent.size();
    	// Measured before appending, so a full history of RECENT_COUNT entries triggers dropping
    	// the oldest.
    	final boolean bump = recentCount >= ShareUtil.RECENT_COUNT;
    	final String representation = info.activityInfo.packageName + SEPARATOR_ENTRY + info.activityInfo.name;
    	recent.add(representation);
    	if(bump) {
    		recent.remove(0);
    		recentCount--;
    	}
		
		// The prefs string is built from recent alone, so it is written before the holders change.
		writeToPrefs();
    	
    	// is there already an entry?
    	boolean containsListed = false;
    	
		for (final ShareServiceHolder holder : shareServices) {
			if(bump) {
				// Aging runs before the matching holder receives the new index; otherwise the new
				// index would be lowered as well, e.g. 9 would become 8.
				holder.makeIndicesOlder();
			}
			if(holder.toString().equals(representation)) {
				holder.add(recentCount);
				containsListed = true;
			}
		}
		
		if(bump && !shareServices.isEmpty()) {
			// Only the last holder is checked for having lost its final position. After the
			// previous sort, that is the holder with the fewest positions and, among those, the
			// oldest most recent use.
			if(shareServices.get(shareServices.size() - 1).positions.size() == 0) {
				shareServices.remove(shareServices.size() - 1);
			}
		}
		
		if(!containsListed) {
			// A new package/activity pair starts with the single position of this share.
			shareServices.add(new ShareServiceHolder(representation, recentCount));
		}
		
		sortRecentlySharedServices();
    	
    	if(onShareServicesUpdatedListener != null) {
    		onShareServicesUpdatedListener.onUpdated();
    	}
		
	}

	/**
	 * Removes the first default service and the first usage holder with this package. The history
	 * in recent and in the prefs is left as it is.
	 */
	public synchronized void onAppUninstalled(final String packageName) {
		// remove from default list
		for (int i = 0; i < defaultServices.size(); i++) {
			if(TextUtils.equals(defaultServices.get(i).getPackageName(), packageName)) {
				defaultServices.remove(i);
				break;
			}
		}
		// remove from recently shared services
		for (int i = 0; i < shareServices.size(); i++) {
			if(TextUtils.equals(shareServices.get(i).packageName, packageName)) {
				shareServices.remove(i);
				break;
			}
		}
		if(onShareServicesUpdatedListener != null) {
    		onShareServicesUpdatedListener.onUpdated();
    	}
	}
	
	/**
	 * Rebuilds the defaults by querying send targets again; the usage holders are not touched.
	 */
	public synchronized void onAppInstalled() {
		defaultServices = initializeDefaultServices();
		if(onShareServicesUpdatedListener != null) {
    		onShareServicesUpdatedListener.onUpdated();
    	}
	}
    
    private void sortRecentlySharedServices() {
		Collections.sort(shareServices, comparator);
	}

	/**
	 * Joins the history with "#", or stores null when it is empty, which readFromPrefs treats as
	 * no history.
	 */
	private void writeToPrefs() {
    	String s = null;
    	if (recent.size() == 0) {
    		s = null;
    	} else {
    		s = recent.get(0);
    		for (int i = 1; i < recent.size(); i++) {
				s = s + SEPARATOR_ENTRIES + recent.get(i);
			}
    	}
    	AppContext.prefs().setRecentShares(s);
	}

	/**
	 * Called only from the background load, which fills the lists once. Each entry's index in the
	 * stored string becomes its position, so an app stored at indices 0 and 3 gets one holder with
	 * positions [0,3] and max 3.
	 */
	private void readFromPrefs() {
    	final String s = AppContext.prefs().getRecentShares();
    	if(s != null) {
    		final String[] split = s.split(SEPARATOR_ENTRIES);
    		for (int i = 0; i < split.length; i++) {
				final String entry = split[i];
				recent.add(entry);
				boolean containsEntry = false;
				for (final ShareServiceHolder holder : shareServices) {
					if(holder.toString().equals(entry)) {
						holder.add(i);
						containsEntry = true;
					}
				}
				if(!containsEntry) {
					shareServices.add(new ShareServiceHolder(entry, i));
				}
			}
    	}
    	sortRecentlySharedServices();
    }
    
    /**
     * Looks up the services the user recently shared with that are
     * still installed, in order of their usage.
     * @param pm the package manager used to check for installed apps
     * @param returnCount maximum number of services to return
     * @return the recently used services, possibly empty
     */
    private List<ShareService> getRecentShareServicesByUser(final PackageManager pm, final int returnCount) {
    	final List<ShareService> services = new ArrayList<>();
    	if(shareServices.size() == 0) {
    		return services;
    	}

		// Walks the holders in sorted order, skipping those whose package is no longer installed,
		// until returnCount services are collected.
		for (int i = 0; i < shareServices.size() && services.size() < returnCount; i++) {
			ShareServiceHolder holder = shareServices.get(i);
			if(isAppInstalled(pm, holder.packageName)) {
				// The ResolveInfo rebuilt here carries only the package and activity name, with no
				// label or icon.
				final ResolveInfo resolveInfo = createResolveInfoFromPath(holder.toString());
				services.add(new ShareService(resolveInfo, getCustomAppIconResId(resolveInfo)));
			}
		}
		
    	return services;
    }
    
    /**
     * Returns the custom icon of the first matching DefaultApplication, or 0 when none matches.
     */
    private int getCustomAppIconResId(final ResolveInfo resolveInfo) {
    	for (final DefaultApplication defaultApplication : DefaultApplication.values()) {
			if(defaultApplication.equals(resolveInfo)) {
				return defaultApplication.customIconResId;
			}
		}
    	return 0;
    }
    
    /**
     * Returns the internal list itself or a subList view of it, not a copy, so changes made by a
     * caller reach defaultServices.
     */
    public synchronized List<ShareService> getDefaultServices(final int returnCount) {
    	return defaultServices.size() <= returnCount ? defaultServices : defaultServices.subList(0, returnCount);
    }
    
    /**
     * Creates a ResolveInfo fragment from our path String 
     * representation.
     */
    private ResolveInfo createResolveInfoFromPath(final String path) {
    	// Expects "package;activity"; a string without ";" has no second element, and reading
    	// index 1 then throws.
    	final String[] componentNamePathArray = path.split(SEPARATOR_ENTRY);
		final ResolveInfo e = new ResolveInfo();
		e.activityInfo = new ActivityInfo();
		e.activityInfo.packageName = componentNamePathArray[0];
		e.activityInfo.name = componentNamePathArray[1];
		return e;
    }
    
    private List<ShareService> initializeDefaultServices() {
    	final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	final String shareType = "text/plain";
    	shareIntent.setType(shareType);
    	// Collects every activity that accepts ACTION_SEND of text/plain. For each
    	// DefaultApplication, in declaration order, the first matching activity becomes a service;
    	// apps that are not installed are simply absent.
    	final List<ResolveInfo> resolveInfos = AppContext.context().getPackageManager().queryIntentActivities(shareIntent, 0);
    	final List<ShareService> list = new ArrayList<>();
        for (final DefaultApplication defaultApplication : DefaultApplication.values()) {
        	// CLIPBOARD goes through getClipboard, which logs any exception thrown while matching
        	// and returns null.
        	final ShareService defaultApp = defaultApplication == DefaultApplication.CLIPBOARD ? 
        			getClipboard(resolveInfos) : getDefaultApp(resolveInfos, defaultApplication);
			if(defaultApp != null) {
				list.add(defaultApp);
			}
		}
        
        return list;
    }
    
    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * is mapped to false.
     */
    private boolean isAppInstalled(final PackageManager pm, final String packageName) {
    	boolean installed = false;
    	try {
    		installed = pm.getApplicationInfo(packageName, 0) != null;
    	} catch (final PackageManager.NameNotFoundException e) {
    		installed = false;
    	}
    	return installed;
    }
    
    private ShareService getDefaultApp(final List<ResolveInfo> resolveInfos, final DefaultApplication defaultApplication) {
		for (final ResolveInfo resolveInfo : resolveInfos) {
		    if (defaultApplication.equals(resolveInfo)) {
		        return new ShareService(resolveInfo, defaultApplication);
		    }
		}
    	return null;
    }

	private ShareService getClipboard(final List<ResolveInfo> resolveInfos) {
		try {
			for (final ResolveInfo resolveInfo : resolveInfos) {
			    if (DefaultApplication.CLIPBOARD.equals(resolveInfo)) {
			        return new ShareService(resolveInfo, DefaultApplication.CLIPBOARD);
			    }
			}
		} catch(Exception e) {
			Log.error(e);
		}
		return null;
	}
    
    /**
     * Helps us to keep track of how many times other services are used
     * by splitting the ComponentName and keeping just a minimal impl 
     * of needed information
     */
    private static class ShareServiceHolder {
    	public final String packageName;
    	public final String className;
    	/**
    	 * The offset passed last to add. Both callers add offsets in ascending order, so this is
    	 * the holder's most recent position.
    	 */
    	private int max;
		/**
		 * History indices of this app, in ascending order.
		 */
		private ArrayList<Integer> positions;
		
		public ShareServiceHolder(String s, int offset) {
			final String[] sa = s.split(SEPARATOR_ENTRY);
			this.packageName = sa[0];
			this.className = sa[1];
			
			positions = new ArrayList<Integer>();
			add(offset);
		}
		
		public void add(int offset) {
			positions.add(offset);
			max = offset;
		}
		
		/**
		 * Shifts all positions and max down by one after the oldest history entry is dropped. Only
		 * the first, smallest position can fall below zero, and it is then removed: [0,5] with max
		 * 5 becomes [4] with max 4.
		 */
		public void makeIndicesOlder() {
			if(positions.size() == 0) {
				return;
			}

			for (int i = 0; i < positions.size(); i++) {
				positions.set(i, positions.get(i) - 1);
			}
			max--;
			
			if(positions.get(0) < 0) {
				positions.remove(0);
			}
		}
		
		@Override
		public String toString() {
			// Produces the same "package;activity" form as the history entries, which callers
			// compare against.
			return packageName + SEPARATOR_ENTRY + className;
		}
	}

	/**
     * Simple wrapper helper that enables us to additionally store the
     * resource id for a replacement icon for specific, known apps.
     */
    public class ShareService {
    	
    	public ResolveInfo resolveInfo;
    	/**
    	 * 0 means no custom icon, as returned by getCustomAppIconResId. defaultApp stays null for
    	 * services built from the history.
    	 */
    	int customIconResId;
		public DefaultApplication defaultApp;

		/**
    	 * Recently shared applications.
    	 */
    	public ShareService(final ResolveInfo resolveInfo, final int customIconResId) {
    		this.resolveInfo = resolveInfo;
    		this.customIconResId = customIconResId;
    	}

		/**
		 * Default sharing applications.
		 */
		ShareService(final ResolveInfo resolveInfo, final DefaultApplication defaultApp) {
			this.resolveInfo = resolveInfo;
    		this.customIconResId = defaultApp.customIconResId;
    		this.defaultApp = defaultApp;
		}

		public String getPackageName() {
			return resolveInfo.activityInfo.packageName;
		}
		
		String getClassname() {
			return resolveInfo.activityInfo.name;
		}
		
		/**
		 * Only services built by the defaults constructor can report email; history services have
		 * defaultApp null and return false.
		 */
		public boolean isEmail() {
			return defaultApp == null ? false : defaultApp.isEmail();
		}
		
		/**
		 * An overload, not an override of Object.equals, so collections that call equals(Object)
		 * ignore it. Two services match when both package and activity names are equal; a null on
		 * either side is logged and gives false.
		 */
		public boolean equals(final ShareService o2) {
			try {
				return getPackageName().equals(o2.getPackageName()) &&
	    				getClassname().equals(o2.getClassname());
			} catch(NullPointerException npe) {
				Log.error(npe);
				return false;
			}
		}
    	
    }
	
	/**
     * Enum containing package names of known sharing applications
	 * that we have a custom icon for.
     */
    public enum DefaultApplication {
    	WHATSAPP("com.whatsapp", R.drawable.ic_share_whatsapp),
		GMAIL("com.google.android.gm", R.drawable.ic_share_gmail),
		FB("com.facebook.katana", R.drawable.ic_share_fb),
		FB_LITE("com.facebook.lite", R.drawable.ic_share_fb),
		/**
		 * CLIPBOARD matches this package only when the lowercased activity name contains
		 * "clipboard".
		 */
		CLIPBOARD("com.google.android.apps.docs", "clipboard", R.drawable.ic_share_clipboard),
		MAIL("com.google.android.email", R.drawable.ic_share_mail),
		MAIL_LOLLIPOP("com.android.email", R.drawable.ic_share_mail),
		GMX("de.gmx.mobile.android.mail", R.drawable.ic_share_gmx),
		GOOGLE_PLUS("com.google.android.apps.plus", R.drawable.ic_share_gplus),
		WEBDE("de.web.mobile.android.mail", R.drawable.ic_share_webde),
		YAHOO("com.yahoo.mobile.client.android.mail", R.drawable.ic_share_yahoo),
		TWITTER("com.twitter.android", R.drawable.ic_share_twitter),
		MESSAGES("com.android.mms", R.drawable.ic_share_messages),
		FB_MESSENGER("com.facebook.orca", R.drawable.ic_share_messenger),
		NOTES("com.google.android.keep", R.drawable.ic_share_notes),
    	TELEGRAM("org.telegram.messenger", R.drawable.ic_share_telegram),
    	MEMO("com.example.android.notepad", R.drawable.ic_share_memo)
    	
		;
    	
    	private String packageName;
    	/**
    	 * null means any activity of the package matches.
    	 */
    	private String classNameContains = null;
    	private int customIconResId;

		private DefaultApplication(final String packageName, final int resId) {
			this.packageName = packageName;
			customIconResId = resId;
		}
		
		private DefaultApplication(final String packageName, final String classNameContains, final int resId) {
			this(packageName, resId);
			this.classNameContains = classNameContains;
		}
		
		public boolean equals(final ResolveInfo resolveInfo) {
			return packageName.equals(resolveInfo.activityInfo.packageName) && 
					(classNameContains == null || resolveInfo.activityInfo.name.toLowerCase().contains(classNameContains));
		}

		public boolean isEmail() {
			switch (this) {
				case GMAIL:
				case MAIL:
				case MAIL_LOLLIPOP:
					return true;
				default:
					return false;
			}
		}
    }
    
    /**
     * Returns the String that should be taken for setting the Intent's
     * subject attribute.
     * @param kicker
     * @param headline
     * @param isSystemSharingOptionSelected whether an empty kicker is replaced by a substitute
     * @return
     */
    public static String getArticleSharingSubject(final Context context, String kicker, String headline, boolean isSystemSharingOptionSelected) {

		// A null or empty kicker is replaced by the substitute string only for the system sharing
		// option, and by "" otherwise.
		String subject = kicker;
		if(TextUtils.isEmpty(kicker)) {
			subject = isSystemSharingOptionSelected
					? context.getResources().getString(R.string.share_empty_kicker_substiture) : "";
		}

		// With no headline, the result is the possibly substituted kicker. With kicker K and
		// headline H, it is K + divider + H. With a headline but an empty kicker, the headline is
		// returned alone and the substitute is not used.
		if (headline == null) {
			headline = subject;
		} else if (!TextUtils.isEmpty(kicker)) {
			headline = kicker + context.getString(R.string.share_subject_divider) + headline; 
		}
		
		return headline;
	}
    
    /**
     * Only one listener is held, and a new one replaces the previous. If the load has already
     * finished, the listener is called at once, so a late listener still gets the first update.
     */
    public void setOnShareServicesUpdatedListener(final OnShareServicesUpdatedListener onShareServicesUpdatedListener) {
    	this.onShareServicesUpdatedListener = onShareServicesUpdatedListener;
    	if(initialized && onShareServicesUpdatedListener != null) {
    		onShareServicesUpdatedListener.onUpdated();
    	}
    }
    
    public interface OnShareServicesUpdatedListener {
    	void onUpdated();
    }

	/**
	 * Empty; calling it through INSTANCE is enough to construct the singleton and start the load
	 * early.
	 */
	public void initialize() {}
}

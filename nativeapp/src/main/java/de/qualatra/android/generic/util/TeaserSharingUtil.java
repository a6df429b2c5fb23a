/*
 * Picks up to two teaser share channels, preferring apps from the user's share history and topping
 * up from ShareUtil's installed defaults. Building the singleton registers it as ShareUtil's only
 * listener. Each ShareUtil update therefore rebuilds the channel list and then notifies this
 * class's own listeners, dropping any that report themselves invalid. The list stays null until
 * the first update.
 */
package de.qualatra.android.generic.util;

import android.content.pm.ResolveInfo;

import de.qualatra.android.generic.R;

import java.util.ArrayList;
import java.util.List;

public enum TeaserSharingUtil implements ShareUtil.OnShareServicesUpdatedListener {
	
	INSTANCE;
	
	private List<TeaserShareChannel> shareChannels = null;

	private List<OnShareChannelsUpdatedListener> listeners = new ArrayList<>();
	
	/**
	 * Replaces whatever listener ShareUtil held. If ShareUtil has already finished loading,
	 * onUpdated runs at once from here.
	 */
	TeaserSharingUtil() {
		ShareUtil.INSTANCE.setOnShareServicesUpdatedListener(this);
	}
	
	/**
	 * Returns the current teaser share channels (at most two), or null
	 * before the share services have been updated for the first time.
	 * At most one facebook channel is included.
	 * 
	 * @return
	 */
	public List<TeaserShareChannel> getShareChannels() {
		return shareChannels;
	}

	private void init() {
		// Requests up to RECENT_COUNT history services without defaults, so convert can skip
		// unsupported apps and still find two channels.
		List<TeaserShareChannel> channels = convert(ShareUtil.INSTANCE.getRecommendedShareServices(ShareUtil.RECENT_COUNT, false));
		if(channels.size() < 2) {
			addDefaultServices(channels);
		}
		shareChannels = channels;
		
	}

	/**
	 * Maps each service to the first channel with the same package. At most one Facebook and one
	 * email channel are kept, and the walk stops at two: recent [FB, FB_LITE, GMAIL, WHATSAPP]
	 * gives [FB, GMAIL].
	 */
	private List<TeaserShareChannel> convert(final List<ShareUtil.ShareService> recommendedShareServices) {
		List<TeaserShareChannel> list = new ArrayList<>(2);
		boolean containsEmail = false;
		boolean containsFb    = false;

		for (ShareUtil.ShareService shareService : recommendedShareServices) {
			for (final TeaserShareChannel teaserShareChannel : TeaserShareChannel.values()) {
				if(teaserShareChannel.equals(shareService)) {
					if(teaserShareChannel == TeaserShareChannel.FB || teaserShareChannel == TeaserShareChannel.FB_LITE) {
						if(containsFb) {
							// In this branch, continue moves to the next channel, which cannot
							// match the same package, so the service is skipped.
							continue;
						}
						containsFb = true;
					} else if(teaserShareChannel == TeaserShareChannel.GMAIL || teaserShareChannel == TeaserShareChannel.MAIL
							|| teaserShareChannel == TeaserShareChannel.MAIL_LOLLIPOP) {
						if(containsEmail) {
							continue;
						}
						containsEmail = true;
					}
					// The resolveInfo is stored on the enum constant itself, so it is shared state
					// that each rebuild overwrites.
					teaserShareChannel.setResolveInfo(shareService.resolveInfo);
					list.add(teaserShareChannel);
					break;
				}
			}
			if(list.size() == 2) {
				return list;
			}
		}
		
		return list;
	}

	/**
	 * Walks the channels in enum order and adds those found among the defaults until two are held,
	 * skipping the single channel already present. Defaults come only from
	 * ShareUtil.DefaultApplication matches, so PINTEREST can be picked only from the history.
	 */
	private void addDefaultServices(final List<TeaserShareChannel> defaultServices) {
		final List<ShareUtil.ShareService> applicationServices = ShareUtil.INSTANCE.getDefaultServices(100);
		
		boolean containsFb    = false;

		for (final TeaserShareChannel teaserShareChannel : TeaserShareChannel.values()) {
			if(defaultServices.size() == 1 && defaultServices.get(0) == teaserShareChannel) {
				continue;
			}
			for (final ShareUtil.ShareService service : applicationServices) {
				if(teaserShareChannel.equals(service)) {
					if(teaserShareChannel == TeaserShareChannel.FB || teaserShareChannel == TeaserShareChannel.FB_LITE) {
						if(containsFb) {
							// This continue moves to the next default service, so a second
							// Facebook package is not added here.
							continue;
						}
						containsFb = true;
					}
					teaserShareChannel.setResolveInfo(service.resolveInfo);
					defaultServices.add(teaserShareChannel);
					break;
				}
			}
			if(defaultServices.size() == 2) {
				return;
			}
		}
	}

	@Override
	public void onUpdated() {
		init();
		notifyListeners();
	}

	private void notifyListeners() {
		// Stepping i back after removing an invalid listener keeps the following listener from
		// being skipped.
		for (int i = 0; i < listeners.size(); i++) {
			final OnShareChannelsUpdatedListener listener = listeners.get(i);
			if(listener.isValid()) {
				listener.onShareChannelsUpdated();
			} else {
				listeners.remove(i);
				i--;
			}
		}
	}

	public void addOnShareChannelsUpdatedListener(final OnShareChannelsUpdatedListener onShareChannelsUpdatedListener) {
		listeners.add(onShareChannelsUpdatedListener);
	}

	public void initialize() {}

	public interface OnShareChannelsUpdatedListener {
		void onShareChannelsUpdated();
		boolean isValid();
	}

	public enum TeaserShareChannel {
		
		WHATSAPP("com.whatsapp", R.drawable.ic_share_teaser_whatsapp_selector),
		FB("com.facebook.katana", R.drawable.ic_share_teaser_fb_selector),
		FB_LITE("com.facebook.lite", R.drawable.ic_share_teaser_fb_selector),
		SMS("com.android.mms", R.drawable.ic_share_teaser_sms_selector),
		GMAIL("com.google.android.gm", R.drawable.ic_share_teaser_mail_selector),
		MAIL_LOLLIPOP("com.android.email", R.drawable.ic_share_teaser_mail_selector),
		MAIL("com.google.android.email", R.drawable.ic_share_teaser_mail_selector),
		PINTEREST("com.pinterest", R.drawable.ic_share_teaser_pinterest_selector),
		GOOGLE_PLUS("com.google.android.apps.plus", R.drawable.ic_share_teaser_gplus_selector),
		TWITTER("com.twitter.android", R.drawable.ic_share_teaser_twitter_selector)
    	
		;
		
		public int iconResId;
		private String packageName;
		private ResolveInfo resolveInfo;

		private TeaserShareChannel(final String packageName, final int iconResId) {
			this.packageName = packageName;
			this.iconResId = iconResId;
		}

		/**
		 * Matches by package only; the activity class is not compared.
		 */
		public boolean equals(final ShareUtil.ShareService shareService) {
			return getPackageName().equals(shareService.getPackageName());
		}
		
		public int getIconResId() {
			return iconResId;
		}
		
		public String getPackageName() {
			return packageName;
		}
		
		public ResolveInfo getResolveInfo() {
			return resolveInfo;
		}
		
		public void setResolveInfo(ResolveInfo resolveInfo) {
			this.resolveInfo = resolveInfo;
		}

		public boolean isEmail() {
			switch (this) {
				case GMAIL:
				case MAIL_LOLLIPOP:
				case MAIL:
					return true;
				default:
					return false;
			}
		}
	}
}

/*
 * Row of up to two share icons for a teaser, filled from the share channel list of
 * TeaserSharingUtil. init inflates both image views and registers a listener so the icons refresh
 * when that list changes. setTeaser stores the teaser and fills the icons. A click on an icon
 * builds the sharing URL for the current teaser and shares straight to that icon's channel.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.TeaserSharingUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class LinearShareLayout extends LinearLayout {

	/**
	 * Holds the layout only weakly, so registering with the shared TeaserSharingUtil instance does
	 * not keep the view alive. isValid turns false once the view has been collected.
	 */
	public static class CustomListener implements TeaserSharingUtil.OnShareChannelsUpdatedListener {

		private WeakReference <LinearShareLayout> reference;

		public CustomListener(LinearShareLayout view) {
			reference = new WeakReference<LinearShareLayout>(view);
		}

		@Override
		public void onShareChannelsUpdated() {
			reference.get().initChannels();
		}

		@Override
		public boolean isValid() {
			return reference.get() == null ? false : true;
		}
	}

	protected ImageView first, second;
	private GujSectionEntry teaser;

	public LinearShareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LinearShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinearShareLayout(Context context) {
		super(context);
		init();
	}

	@TargetApi(21)
	public LinearShareLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	public void setTeaser(GujSectionEntry teaser) {
		this.teaser = teaser;
		initChannels();
	}


	protected void init() {
		// Right and bottom padding come from dimension resources, each reduced by 5 dp.
		setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.teaser_share_icon_right_margin) - AppContext.dp2px(5),
				getResources().getDimensionPixelSize(R.dimen.teaser_share_icon_bottom_margin_plus_5) - AppContext.dp2px(5));

		// Each inflate appends one image to this layout, so children 0 and 1 are the first and
		// second icon, in that order.
		inflate(getContext(), R.layout.share_channel_image, this);
		first = (ImageView) getChildAt(0);
		inflate(getContext(), R.layout.share_channel_image, this);
		second = (ImageView) getChildAt(1);
		TeaserSharingUtil.INSTANCE.addOnShareChannelsUpdatedListener(new CustomListener(this));
	}

	private void initChannels() {
		List<TeaserSharingUtil.TeaserShareChannel> channels = TeaserSharingUtil.INSTANCE.getShareChannels();
		// A null or empty channel list hides both icons; otherwise the first one or two channels
		// are shown.
		if (channels != null && channels.size() > 0) {
			fillImages(channels);
		} else {
			hide(first);
			hide(second);
		}
	}

	private void fillImages(List<TeaserSharingUtil.TeaserShareChannel> channels) {
		fillImage(first, channels.get(0));
		// With only one channel, the second icon is hidden.
		if (channels.size() >= 2) {
			fillImage(second, channels.get(1));
		} else {
			hide(second);
		}
	}

	private void fillImage(ImageView imageView, final TeaserSharingUtil.TeaserShareChannel channel) {
		imageView.setImageResource(channel.getIconResId());
		show(imageView);
		View clickTrigger = getClickTrigger(imageView);
		clickTrigger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The URL is built at click time from the teaser field, so listeners already set
				// pick up a later setTeaser.
				String sharingUrl = AppContext.link().getSharingUrlFromTeaser(getContext(), teaser);
				IntentUtil.shareDirectlyTo3rdPartyApp(getContext(), channel.getResolveInfo(), teaser, sharingUrl, GA.ShareSource.BRIGITTE_TEASER_SHARE, channel.isEmail());
			}
		});
	}

	protected void show(ImageView imageView) {
		imageView.setVisibility(VISIBLE);
	}

	protected void hide(ImageView imageView) {
		// The bitmap is cleared as well as hidden, so no stale icon remains.
		imageView.setImageBitmap(null);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * Subclass hook for the view that should take the click; here it is the icon itself.
	 */
	protected View getClickTrigger(ImageView imageView) {
		return imageView;
	}
}

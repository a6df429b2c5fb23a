/*
 * Base for section rows that show several teaser slots, each with an image, a kicker-plus-headline
 * text and optional ad sponsor and label views. Subclasses supply view id arrays, and createView
 * turns them into parallel view arrays. bindData first calls the fillExtraData hook, then walks
 * the entries from countSkippedItems onward and fills one slot per entry. For each slot it sets
 * the text, the image, the click handling and the ad fields. A second pass sets video icons on
 * image views that support them.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

/**
 * Base class for teaser rows showing images with kicker and headline.
 */
public abstract class AbstractImageHeadlineTeaserHolder extends BrigitteAbstractRowHolder {

	/**
	 * Ids of the image views, where index i is the image of slot i.
	 */
	abstract int[] getImagesResIds();

	/**
	 * Ids of the headline views; their count limits how many entries one row shows.
	 */
	abstract int[] getHeadlinesResIds();

	/**
	 * Empty by default, so a row without ad views gets zero-length arrays and nothing to fill.
	 */
	protected int[] getAdSponsorClaimsResIds() {
		return new int[] {};
	}

	protected int[] getAdLabelsLeftResIds() {
		return new int[] {};
	}

	protected int[] getAdLabelsRightResIds() {
		return new int[] {};
	}

	/**
	 * Target size used both to preset each image view and to load its image.
	 */
	protected abstract Point getImageSize();

	/**
	 * Receives the entry index (slot plus skip), not the slot index, and may return null for no
	 * click handling.
	 */
	protected abstract View[] getClickableViews(int position);

	/**
	 * Number of leading entries that this row does not show in its slots.
	 */
	abstract int countSkippedItems();

	/**
	 * Built in createView, parallel to the id arrays and indexed by slot.
	 */
	protected PresetSizeImageView[] images;

	protected TextView[] headlines;

	protected TextView[] adSponsorClaims;

	protected TextView[] adLabelsLeft;

	protected TextView[] adLabelsRight;

	public AbstractImageHeadlineTeaserHolder(View root) {
		super(root);
	}

	/**
	 * Every image id must be found in root, since each image view gets a pressed overlay color
	 * right away.
	 */
	protected void createView(ViewGroup container) {
		int[] imgIds = getImagesResIds();

		images = new PresetSizeImageView[imgIds.length];
		for (int index = 0; index < imgIds.length; index++) {
			images[index] = (PresetSizeImageView) root.findViewById(imgIds[index]);
			images[index].setPressedOverlayColor(R.color.sectionSelector);
		}

		final int[] headlineIds = getHeadlinesResIds();
		headlines = new TextView[headlineIds.length];
		for (int index = 0; index < headlineIds.length; index++) {
			headlines[index] = (TextView) root.findViewById(headlineIds[index]);
		}

		final int[] adSponsorClaimIds = getAdSponsorClaimsResIds();
		adSponsorClaims = new TextView[adSponsorClaimIds.length];
		for (int index = 0; index < adSponsorClaimIds.length; index++) {
			adSponsorClaims[index] = (TextView) root.findViewById(adSponsorClaimIds[index]);
		}

		final int[] adLabelsLeftIds = getAdLabelsLeftResIds();
		adLabelsLeft = new TextView[adLabelsLeftIds.length];
		for (int index = 0; index < adLabelsLeftIds.length; index++) {
			adLabelsLeft[index] = (TextView) root.findViewById(adLabelsLeftIds[index]);
		}
		final int[] adLabelsRightIds = getAdLabelsRightResIds();
		adLabelsRight = new TextView[adLabelsRightIds.length];
		for (int index = 0; index < adLabelsRightIds.length; index++) {
			adLabelsRight[index] = (TextView) root.findViewById(adLabelsRightIds[index]);
		}
	}

	public void bindData(Activity activity, final GlideRequests rm, List<GujSectionEntry> entries,
			final SectionAdapter.RowHelper position, final SectionAdapter.OnSectionItemClickListener onSectionItemClickListener, final int rowPosition) {
		// The hook runs before the slots are filled, so subclasses can set up shared views first.
		fillExtraData(activity, entries, position, onSectionItemClickListener, rowPosition);
		int skip = countSkippedItems();
		// With 3 headlines, 5 entries and skip 1 this runs min(3, 4) = 3 times, filling slots 0 to
		// 2 with entries 1 to 3; if entries are fewer than skip, no slot is filled.
		for (int index = 0; index < Math.min(headlines.length, entries.size() - skip); index++) {
			final int itemPosition = index + skip;
			displayItem(rm, (BrigitteSectionEntry) entries.get(itemPosition),
					index, rowPosition, itemPosition,
					onSectionItemClickListener, position
			);
		}
		// A second pass with the same skip offset sets icons only on image views that can show
		// one.
		for (int index = 0; index < Math.min(images.length, entries.size() - skip); index++) {
			if (images[index] instanceof IconPresetSizeImageView) {
				assignIcon(
						(IconPresetSizeImageView) images[index],
						entries.get(index + skip)
				);
			}
		}
	}

	@Override
	public void assignIcon(IconPresetSizeImageView imageView, GujSectionEntry model) {
		// Only the top-video type gets the small video icon, and the icon is cleared for all other
		// types so a recycled view drops it.
		if (model.type == GujSectionEntry.Type.BRIGITTE_IMG_TOP_VIDEO) {
			imageView.setIconType(IconPresetSizeImageView.IconType.VIDEO_SMALL);
		} else {
			imageView.setIconType(null);
		}
		imageView.setModel(model);
	}

	/**
	 * Empty by default; subclasses override it to bind data outside the slots.
	 */
	protected void fillExtraData(Activity activity, List<GujSectionEntry> entries, SectionAdapter.RowHelper position,
			SectionAdapter.OnSectionItemClickListener l, int listPosition) {

	}

	private void displayItem(final GlideRequests rm, final BrigitteSectionEntry entry, int position, final int sectionPosition,
			final int itemPosition, final SectionAdapter.OnSectionItemClickListener onSectionItemClickListener, final SectionAdapter.RowHelper helper) {

		// position here is the slot index into the view arrays.
		setKickerAndHeadline(headlines[position], entry);

		displayItemImage(rm, entry, position);

		// The click reports the row's list position and the entry's index in the entries list, not
		// the slot.
		View.OnClickListener entryClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSectionItemClickListener.onSectionItemClick(sectionPosition, itemPosition);
			}
		};

		final View[] clickableViews = getClickableViews(itemPosition);
		if (clickableViews != null) {
			for (View clickableView : clickableViews) {
				clickableView.setOnClickListener(entryClickListener);
				// onDataFilled is called once for each clickable view, each time with a
				// one-element array.
				onDataFilled(helper, sectionPosition, null, itemPosition, new View[]{clickableView});
			}
		}

		// The slot index picks which sponsor and label views receive this entry's ad data.
		bindSponsorsAndLabels(entry, position, adSponsorClaims, adLabelsLeft, adLabelsRight);
	}

	private void displayItemImage(final GlideRequests rm, GujSectionEntry entry, int index) {
		// Rows without image views skip image handling entirely.
		if (images.length > 0) {
			PresetSizeImageView imageView = images[index];
			GujImage image = entry.getImage();
			if (image != null) {
				// A background color from the image data takes precedence over the configured
				// placeholder drawable.
				if (image.backgroundPlaceholderColor != null) {
					imageView.setBackgroundPlaceholderColor((image.backgroundPlaceholderColor));
				} else {
					imageView.presetDrawable(AppContext.modConfig().getImagePlaceholder());
				}
				Point imageSize = getImageSize();
				imageView.presetDimensions(imageSize.x, imageSize.y);
				displayItemImage(rm, imageView, entry, imageSize);
			} else {
				// When there is no image, loading is cancelled so a recycled view stops any
				// earlier request.
				cancelImageLoading(rm, imageView);
			}
		}
	}

	/**
	 * Hook that subclasses can override to change how the image is loaded; by default it delegates
	 * to assignImage.
	 */
	protected void displayItemImage(final GlideRequests rm, final PresetSizeImageView imageView, GujSectionEntry entry, Point imageSize) {
		assignImage(rm, imageView, entry, imageSize);
	}

	/**
	 * Left empty, so these rows keep no state that needs refreshing.
	 */
	@Override
	protected void refreshState() {
	}
}

/*
 * Section row for a sponsored special that shows a headline, the full sponsor claim and the first
 * ad label from the row's first entry. Each text view is hidden when its value is empty and shown
 * otherwise, so missing fields leave no gaps.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;

import java.util.List;

public class AdsSpecialHolder extends AbstractRowHolder {

	private TextView headline;

	private TextView claim;

	private TextView label;

	public AdsSpecialHolder(View root) {
		super(root);
	}

	/**
	 * Views are looked up in root; the container argument is not used.
	 */
	protected void createView(ViewGroup container) {
		headline = (TextView) root.findViewById(R.id.headline);
		claim = (TextView) root.findViewById(R.id.claim);
		label = (TextView) root.findViewById(R.id.label);
	}

	public static int getLayoutResId() {
		return R.layout.section_row_ads_special;
	}

	@Override
	public void bindData(Activity activity, final GlideRequests imageManager, List<GujSectionEntry> elements,
			SectionAdapter.RowHelper position, SectionAdapter.OnSectionItemClickListener onSectionItemClickListener, int listPosition) {
		// Only the first element is read, so the row expects at least one entry and one that is a
		// BrigitteSectionEntry.
		BrigitteSectionEntry entry = (BrigitteSectionEntry) elements.get(0);
		setTextView(headline, entry.headline);
		// AdSponsors.getFullText builds the claim text, which is hidden if it comes back empty.
		setTextView(claim, AdSponsors.getFullText(entry.adSponsors));
		// A null or empty label array gives null, which hides the label view.
		String labelText = entry.adLabels != null && entry.adLabels.length > 0 ? entry.adLabels[0] : null;
		setTextView(label, labelText);
	}

	/**
	 * Null and empty strings both hide the view, and any other value makes it visible again, which
	 * matters for recycled rows.
	 */
	private void setTextView(final TextView tv, final String value) {
		if (TextUtils.isEmpty(value)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(value);
		}
	}

	@Override
	protected void refreshState() {
	}
}

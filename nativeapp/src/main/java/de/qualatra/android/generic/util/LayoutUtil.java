/*
 * Turns the display width into pixel widths for the app's grid layouts, plus a few view and text
 * helpers. Most landscape, inset and gala grid types share one 12-column model. In that model the
 * width minus two outer margins and eleven gutters is split into twelve equal columns. A span of n
 * columns adds the n-1 gutters between them, sometimes plus one outer margin. Grid sizes come from
 * the passed Resources, while the banner and action-bar helpers go through AppContext.
 * invertViewColours walks a view tree and tells each view that supports it to invert its colours.
 */
package de.qualatra.android.generic.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

public class LayoutUtil {

	/**
	 * Each value selects a case in getColumnWidthInPx; BRIGITTESLIDESHOW2 and BRIGITTESLIDESHOW3
	 * have no case there and get the full display width, and only COLUMN1 to COLUMN3 get margins
	 * in getContentAreaWidthInPx.
	 */
	public enum GridType {
		COLUMN1, COLUMN2, COLUMN3, IMAGEXL, BRIGITTESLIDESHOW2, BRIGITTESLIDESHOW3, 
		LAND_COL1, LAND_COL2, LAND_COL3, LAND_COL4, LAND_TEXTALIGNED_IMAGE, LAND_COL6, LAND_COL8, LAND_COL10, LAND_COL12, INSET_PHONE_LAND, INSET_TAB_LAND, INSET_TAB_PORT,
		GALA_PHOTOSHOW_6C_5G_1O, GALA_TEASER_4C_3G_1O, GALA_STAR_GALLERY_5C_4G_1O, GALA_STAR_BIO_TITLE_3C_3G, GALA_STAR_BIO_TITLE_WIDE_5C_5G_1O
	}
	
	/**
	 * Selects how far content sits from the screen edge in getOuterMarginWidth, counted in
	 * 12-column grid units.
	 */
	public enum MarginType {
		TWELVE_1OUTER_1COLUMN_1GUTTER, TWELVE_1OUTER_2COLUMN_2GUTTER, TWELVE_1OUTER_1COL
	}

	/**
	 * Expressions like displayWidth * 4/12 multiply before dividing and truncate. With display
	 * 1280, outer margin 20 and gutter 10, the content is 1280 - 40 - 110 = 1130, so LAND_COL4 is
	 * 4520/12 = 376 plus 3 gutters = 406. A null gridType makes the switch throw
	 * NullPointerException.
	 */
	public static int getColumnWidthInPx(GridType gridType, int displayWidth,
			Resources res) {

		switch (gridType) {
			case LAND_COL10:
				// Ten columns plus the nine gutters between them: 941 + 90 = 1031 with the example
				// values.
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 10/12 + 9 * res.getDimensionPixelSize(R.dimen.column12Gutter);
			case LAND_COL1:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// A single column has no inner gutter: 1130/12 = 94 in the example.
				return displayWidth * 1/12;
			case LAND_COL2:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 2/12 + res.getDimensionPixelSize(R.dimen.column12Gutter);
			case LAND_COL3:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 3/12 + 2 * res.getDimensionPixelSize(R.dimen.column12Gutter);
			case LAND_COL4:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 4/12 + 3 * res.getDimensionPixelSize(R.dimen.column12Gutter);
			case LAND_TEXTALIGNED_IMAGE:
				// Uses its own text margin dimension and ignores the 12-column split.
				return displayWidth - res.getDimensionPixelSize(R.dimen.column12OuterMarginText) * 2;
			case LAND_COL6:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 6/12 + 5 * res.getDimensionPixelSize(R.dimen.column12Gutter);
			case LAND_COL8:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 8/12 + 7 * res.getDimensionPixelSize(R.dimen.column12Gutter);
			case LAND_COL12:
				// Equals twelve columns plus eleven gutters, so there is no division or rounding
				// loss.
				return displayWidth - res.getDimensionPixelSize(R.dimen.column12OuterMargin) * 2;
			case COLUMN1:
				return displayWidth - res.getDimensionPixelSize(R.dimen.column1OuterMargin) * 2;
			case COLUMN2:
				// Two columns with one gutter between, rounded to nearest by adding 0.5 before the
				// int cast: 720 - 2*16 - 8 = 680 gives 340, and 681 gives 340.5, rounded up to
				// 341.
				return (int) (((float) (displayWidth - res.getDimensionPixelSize(R.dimen.column2OuterMargin) * 2 - res.getDimensionPixelSize(R.dimen.column2Gutter))) / 2+ 0.5f);
			case COLUMN3:
				// Three columns share what remains after two gutters, rounded the same way.
				return (int) (((float) (displayWidth - res.getDimensionPixelSize(R.dimen.column3OuterMargin) * 2 - res.getDimensionPixelSize(R.dimen.column3Gutter) * 2)) / 3+ 0.5f);
			case IMAGEXL:
				return displayWidth;
			case INSET_PHONE_LAND:
				// 4/12 (wie LAND_COL4) + 7/2 * GUTTER + 1 * OUTER_MARGIN
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// gutter * 7/2 is integer math, so an odd gutter truncates (9 * 7/2 = 31); with
				// the example values this is 376 + 35 + 20 = 431.
				return displayWidth * 4/12 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 7/2 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
			case INSET_TAB_LAND:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// Four columns with three gutters and one outer margin: 376 + 30 + 20 = 426 in the
				// example.
				return displayWidth * 4/12 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 3 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
			case INSET_TAB_PORT:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// Four and a half gutters, truncated as for INSET_PHONE_LAND: 376 + 45 + 20 = 441.
				return displayWidth * 4/12 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 9/2 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
			case GALA_PHOTOSHOW_6C_5G_1O:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// Half the content equals six of twelve columns; with five gutters and one outer
				// margin the example gives 565 + 50 + 20 = 635.
				return displayWidth * 1/2 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 5 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
			case GALA_TEASER_4C_3G_1O:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// A third of the content equals four columns: 376 + 30 + 20 = 426 in the example.
				return displayWidth * 1/3 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 3 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
			case GALA_STAR_GALLERY_5C_4G_1O:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				return displayWidth * 5/12 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 4 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
			case GALA_STAR_BIO_TITLE_3C_3G:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// A quarter equals three columns, with three gutters and no outer margin: 282 + 30
				// = 312.
				return displayWidth * 1/4 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 3;
			case GALA_STAR_BIO_TITLE_WIDE_5C_5G_1O:
				displayWidth = displayWidth - 2 * res.getDimensionPixelSize(R.dimen.column12OuterMargin) - 11 * res.getDimensionPixelSize(R.dimen.column12Gutter);
				// Same five columns as the star gallery but five gutters: 470 + 50 + 20 = 540.
				return displayWidth * 5/12 + res.getDimensionPixelSize(R.dimen.column12Gutter) * 5 + res.getDimensionPixelSize(R.dimen.column12OuterMargin);
		}

		// Reached only by grid types without a case, with displayWidth unchanged, because every
		// case that reassigns it also returns.
		return displayWidth;
	}

	/**
	 * @return die Breite abzüglich beider Outer Margins
	 */
	public static int getContentAreaWidthInPx(GridType gridType,
			int displayWidth, Resources res) {

		int outerMargin = 0;
		switch (gridType) {
			case COLUMN1:
				outerMargin = res.getDimensionPixelSize(R.dimen.column1OuterMargin);
				break;
			case COLUMN2:
				outerMargin = res.getDimensionPixelSize(R.dimen.column2OuterMargin);
				break;
			case COLUMN3:
				outerMargin = res.getDimensionPixelSize(R.dimen.column3OuterMargin);
				break;
		}

		// Any grid type other than COLUMN1 to COLUMN3 keeps outerMargin at 0 and gets the display
		// width back.
		return displayWidth - outerMargin * 2;
	}

	public static int getOuterMarginWidth(MarginType marginType,
			int displayWidth, Resources res) {

		int gutter = 0;
		int outerMargin = 0;
		
		switch (marginType) {
			case TWELVE_1OUTER_1COL:
				gutter = res.getDimensionPixelSize(R.dimen.column12Gutter);
				outerMargin = res.getDimensionPixelSize(R.dimen.column12OuterMargin);
				// Integer division truncates the column, (1280 - 40 - 110)/12 = 94, so this case
				// gives 20 + 94 = 114 with the example values.
				int columnWidth1 = (displayWidth - outerMargin * 2 - 11 * gutter) / 12;
				return outerMargin + columnWidth1;
			case TWELVE_1OUTER_1COLUMN_1GUTTER:
				gutter = res.getDimensionPixelSize(R.dimen.column12Gutter);
				outerMargin = res.getDimensionPixelSize(R.dimen.column12OuterMargin);
				int columnWidth = (displayWidth - outerMargin * 2 - 11 * gutter) / 12;
				// Adds one gutter after that column: 20 + 94 + 10 = 124.
				return outerMargin + columnWidth + gutter;
			case TWELVE_1OUTER_2COLUMN_2GUTTER:
				gutter = res.getDimensionPixelSize(R.dimen.column12Gutter);
				outerMargin = res.getDimensionPixelSize(R.dimen.column12OuterMargin);
				int columnWidth2 = (displayWidth - outerMargin * 2 - 11 * gutter) / 12;
				// Two columns and two gutters: 20 + 188 + 20 = 228.
				return outerMargin + columnWidth2 * 2 + gutter * 2;
			default:
				return res.getDimensionPixelSize(R.dimen.column1OuterMargin);
		}
	}

	public static Spannable styleUpText(Context context, String headline,
			int preHeaderStyle) {
		Spannable style = new SpannableString(headline);
		// Covers the whole headline; EXCLUSIVE_EXCLUSIVE means text later inserted at either end
		// is not styled.
		style.setSpan(new TextAppearanceSpan(context, preHeaderStyle), 0,
				headline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}
	
	/**
	 * @return die Höhe des Brigitte Covers Banner
	 */
	private static int getBrigitteCoverBannerHeight() {
		// Steps on the display width as AppContext reports it, and the heights 78, 50 and 36 are
		// returned as they stand with no dp conversion, so a width of 400 gives 50.
		final int bannerHeight;
		
		int displayWidth = AppContext.getDisplayWidth();
		
		if (displayWidth >= 468) {
			bannerHeight = 78;
		} else if (displayWidth >= 300) {
			bannerHeight = 50; 
		} else {
			bannerHeight = 36;
		}
		
		return bannerHeight;
	}
	
	/**
	 * Errechnet die Höhe des Brigitte Cover Banners abhängig 
	 * von der Display Breite
	 * 
	 * @param addExtraSpacing
	 *            wollen wir einen vertikalen Freiraum von 10dp angefügt haben
	 * @return Die Höhe des Banners
	 */
	public static int getBrigitteCoverBannerHeight(boolean addExtraSpacing) {
		int bannerHeight = getBrigitteCoverBannerHeight();
		if (addExtraSpacing) {
			// Only the 10dp spacing goes through dp2px; the step height from the private overload
			// is added as returned.
			bannerHeight += AppContext.dp2px(10.0f);
		}
		
		return bannerHeight;
	}
	
	public static int getActionBarHeight() {

		// getDimensionPixelSize rounds the dimension to a whole pixel count.
		return AppContext.context().getResources().getDimensionPixelSize(R.dimen.action_bar_height);

	}
	
	public static int getViewTopPosition(View view) {
		if (view != null) {
			// Takes element 1 of the array from ViewUtil.getLocationOnScreen; a null view yields
			// 0, the same as a view at the top.
			return de.velbefen.android.generic.util.ViewUtil.getLocationOnScreen(view)[1];
		}
		return 0;
	}
	
	/**
	 * Recurses depth-first through every descendant. A CustomTypeFaceTextView is handled by that
	 * branch alone even if it also implements InvertableLayoutInterface, and views matching
	 * neither are left as they are while their children are still visited.
	 */
	public static void invertViewColours(View view, boolean invert) {
		if (view == null) return;
		if (view instanceof CustomTypeFaceTextView) {
			((CustomTypeFaceTextView)view).invertColours(invert);
		} else if (view instanceof InvertableLayoutInterface) {
			((InvertableLayoutInterface)view).invertColours(invert);
		}
		// Checked apart from the branch above so a group that inverts itself still passes the flag
		// on to its children.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			if (vg.getChildCount() > 0) {
				for (int i=0; i<vg.getChildCount(); i++) {
					invertViewColours(vg.getChildAt(i), invert);
				}
			}
		}
	}

}

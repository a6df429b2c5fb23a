/*
 * Binds one article entry into one cell of a composed row. The nested item holder looks up its
 * child views once, then on each bind fills the texts, sizes and loads the image, wires the click
 * handling and sets the sponsor labels. The width passed in drives both the cell's layout width
 * and the image size. Colour inversion runs last, and only when the app allows it and either a
 * view's inverted state differs from the app mode or alwaysInvert() is true. Subclasses own
 * several item holders and decide which entry goes into which.
 */
package de.qualatra.android.generic.adapters.sectionHolders.landscape;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.velbefen.android.generic.interfaces.UpdateLayouts;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

public abstract class AbstractRowHolderComposed extends AbstractRowHolder {


    /**
     * Holds a single entry of a composed row
     */
    public class RowHolderTripleSingleItem {

        public ViewGroup root;
        protected IconPresetSizeImageView image;
        public TextView anzeige;
        public TextView sponsoredBy;

        protected CustomTypeFaceTextView title;
        protected CustomTypeFaceTextView teaser;
        protected CustomTypeFaceTextView kicker;
		protected CustomTypeFaceTextView label;

        /**
         * Fixed at construction. It decides whether a teaser view is looked up and filled, and
         * which image aspect ratio applies; non-main items keep teaser null.
         */
        private final boolean main;

        /**
         * Child views are resolved right away in newView, so viewToAddItem must already hold its
         * inflated children.
         */
        public RowHolderTripleSingleItem(ViewGroup viewToAddItem, boolean main) {
            this.main = main;
            newView(viewToAddItem);
        }

        public RowHolderTripleSingleItem(ViewGroup viewToAddItem) {
            this(viewToAddItem, false);
        }

        /**
         * Only label is null-checked later; title and image are dereferenced without checks in
         * fillData, and teaser is too for main items, so the layout must provide those ids.
         */
        @SuppressLint("WrongViewCast")
        public void newView(final ViewGroup item) {
            this.root = item;
            this.label = item.findViewById(R.id.label_red);
            this.kicker = item.findViewById(R.id.kicker);
            this.title = item.findViewById(R.id.headline);
            if (main) {
                this.teaser = item.findViewById(R.id.teaser);
            }
            this.image = item.findViewById(R.id.image);
            this.sponsoredBy = item.findViewById(R.id.sponsored_by);
            this.anzeige = item.findViewById(R.id.anzeige);
        }

        @SuppressLint("ResourceAsColor")
        public void fillData(final GlideRequests glide,
                             final GujSectionEntry article,
                             final int totalWith,
                             final SectionAdapter.OnSectionItemClickListener listener,
                             final SectionAdapter.RowHelper helper,
                             final int position,
                             final int index) {
            // Returns before any reset, so a recycled cell keeps whatever the previous binding
            // showed.
            if (article == null) return;
            hideSponsorData(sponsoredBy, anzeige);
            this.root.setBackgroundColor(Color.TRANSPARENT);
            // Only the layout params are changed here; no layout is requested, so the new width
            // takes effect on the next layout pass.
            this.root.getLayoutParams().width = totalWith;

			/*
			 * fill special kicker
			 */
            if (label != null) {
                // The special kicker view exists only in some layouts, hence the null check.
                setTextOrHide(label, article.specialKicker);
            }

			/*
			 * kicker and headline
			 */
            setTextOrHide(this.kicker, article.kicker);
            // Unlike kicker and teaser, the headline view stays visible even when its text is
            // empty.
            this.title.setText(article.headline);

            if (main) {
				/*
				 * teaser
				 */
                if (!TextUtils.isEmpty(article.teaser)) {
                    this.teaser.setText(article.teaser);
                    this.teaser.setVisibility(View.VISIBLE);
                } else {
                    this.teaser.setVisibility(View.GONE);
                }
            }

            // The custom root's update() runs after the texts are set, so it sees the final
            // content.
            if (root instanceof UpdateLayouts) {
                ((UpdateLayouts) root).update();
            }

            /*
             * image
             */
            this.image.update();

            /*
             * assign image and icon of the section entry
             */
            int imageWidth = totalWith - root.getPaddingLeft() - root.getPaddingRight();
            // The image fills the cell minus its horizontal padding, e.g. width 400 with 16px
            // padding on each side gives 368.
            final Point xyImageDimension = getImageSize(imageWidth, helper.isWithinVideoBox);

            assignImage(glide, this.image, article,
                    xyImageDimension);
            assignIcon(this.image, article);

            // The root is the only view passed on for click handling of this cell.
            onDataFilled(helper, position, listener, index, new View[]{root});
            image.setPressedOverlayColor(R.color.imagePressedOverlay);
            setSponsorData(root, article.adSponsors, sponsoredBy, article.adLabels, anzeige);

            if (AppContext.canAppInvertColours() && (this.isColorInversionNeeded() || alwaysInvert()))
                invertColours(AppContext.isInInvertedColoursMode());

        }

        /**
         * Integer arithmetic: width 368 gives 9*368/16 = 207; with fillHeight on a non-main item
         * it gives 2*368/3 = 245. Main items always use 16:9.
         */
        protected Point getImageSize(int imageWidth, boolean fillHeight) {
            int imageHeight = 9 * imageWidth / 16;
            if (fillHeight && !main) imageHeight = 2 * imageWidth / 3;
            return new Point(imageWidth, imageHeight);
        }

        /**
         * Touches root (only if it implements InvertableLayoutInterface), kicker, title and
         * teaser; null views, such as the teaser of a non-main item, are skipped. The label is not
         * touched.
         */
        public void invertColours(boolean invert) {
            if (root != null && root instanceof InvertableLayoutInterface) {
                ((InvertableLayoutInterface) root).invertColours(invert);
            }

            if (kicker != null) {
                kicker.invertColours(invert);
            }

            if (title != null) {
                title.invertColours(invert);
            }

            if (teaser != null) {
                teaser.invertColours(invert);
            }

        }

        public void show() {
            root.setVisibility(View.VISIBLE);

        }

        /**
         * INVISIBLE keeps the cell's space in the layout; GONE collapses it.
         */
        public void hide(boolean hideAsInvisible) {
            int flags;
            if (hideAsInvisible) flags = View.INVISIBLE;
            else flags = View.GONE;
            root.setVisibility(flags);
        }

        /**
         * @param entry the entry to check
         * @return whether the entry is a category
         */
        private boolean isSection(GujSectionEntry entry) {
            return entry.articleType == GujSectionEntry.ArticleType.CATEGORY;
        }

        /**
         * True as soon as one of the four views implements InvertableLayoutInterface and its
         * inverted state differs from the app mode, e.g. the app is inverted but the title is not.
         * Null views, or views that don't implement the interface, never trigger it.
         */
        private boolean isColorInversionNeeded() {
            final boolean isInverted = AppContext.isInInvertedColoursMode();
            final View[] arrayOfViews = new View[]{this.root, this.kicker, this.title, this.teaser};
            for (final View view : arrayOfViews) {
                if ((view != null) && (view instanceof InvertableLayoutInterface) && (((InvertableLayoutInterface) view).isInverted() != isInverted)) {
                    return true;
                }
            }
            return false;
        }
    }

    public AbstractRowHolderComposed(View v) {
        super(v);
    }
}

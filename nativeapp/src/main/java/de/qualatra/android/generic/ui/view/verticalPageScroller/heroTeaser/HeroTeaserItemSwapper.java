package de.qualatra.android.generic.ui.view.verticalPageScroller.heroTeaser;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper;
import de.qualatra.android.generic.ui.view.verticalPageScroller.ItemSwapperListener;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HeroTeaserItemSwapper extends AbstractItemSwapper<HeroTeaserItemSwapperView> {

	///////////////////////////
	/////// INNER CLASS ///////
	///////// START//////////

	/**
	 * Handles the View and it's LayoutParams out of the View hierarchy.
	 */
	public static class ParentHandler {
		/**
		 * Kept by reference, so changes to the height through layoutParams change this view's
		 * actual params.
		 */
		private final View parent;
		private final ViewGroup.LayoutParams layoutParams;
		/**
		 * Height captured at construction. It stays the baseline every resize adds to, even after
		 * the params are mutated.
		 */
		private final int originalHeight;

		/**
		 * 
		 * @param parent
		 *            The parent view to handle.
		 */
		public ParentHandler(ViewParent parent) {
			// The parent must already be attached. A null parent fails with a NullPointerException
			// here.
			this.parent = (View) parent;
			layoutParams = this.parent.getLayoutParams();
			originalHeight = layoutParams.height;

		}

		/**
		 * @return the parent
		 */
		public View getParent() {
			return parent;
		}

		/**
		 * @return the layoutParams
		 */
		public ViewGroup.LayoutParams getLayoutParams() {
			return layoutParams;
		}

		/**
		 * @return the originalHeight
		 */
		public int getOriginalHeight() {
			return originalHeight;
		}

	}
	///////////////////////////
	/////// INNER CLASS ///////
	//////////  END //////////

	/**
	 * Needed to update the height of the ItemSwapper within the listItemView.
	 */
	private final ParentHandler directParent;

	/**
	 * Needed to update the height of the listItemView within the EnhancedRecyclerView.
	 */
	private List<ParentHandler> additionalParents = new ArrayList<ParentHandler>();

	public HeroTeaserItemSwapper(LinearLayout scrollable, View itemSwapperView, Scroller scroller,
			ItemSwapperListener listener) {
		super(scrollable, (HeroTeaserItemSwapperView) itemSwapperView, scroller, listener);

		// measure the view, so we can access the parent layoutParams
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		itemSwapperView.measure(widthMeasureSpec, heightMeasureSpec);
		// Needs itemSwapperView to be inside its parent when the constructor runs.
		directParent = new ParentHandler(itemSwapperView.getParent());
		maxHeight = AppContext.getDisplayHeight();
		canBecomeActive = true;

		// Posted to run after layout. Until it runs, additionalParents is empty and only the
		// direct parent is resized.
		itemSwapperView.post(new Runnable() {
			@Override
			public void run() {
				// Search for additional parents.
				ViewParent realParentViewParent = AppContext.modConfig().getHeroTeaserParentRecyclerView(
						directParent);
				if (realParentViewParent instanceof EnhancedRecyclerView) {
					// Parents get checked from the RecyclerView upwards until the VerticalPageScroller.
					ViewParent current = null;
					while (true) {
						final ViewParent previous = current;
						current = realParentViewParent;
						// The VerticalPageScroller's direct child is never added, because the loop
						// returns before adding previous.
						if (current == null || current instanceof VerticalPageScroller) {
							// Stop on reaching the pageScroller or the top of the hierarchy.
							return;
						}

						// Only views with a fixed height are added as candidates.
						if (previous != null && ((View) previous).getLayoutParams().height >= 0) {
							additionalParents.add(new ParentHandler(previous));
						}
						realParentViewParent = current.getParent();
					}
				}
			}
		});
	}

	/**
	 * Updates the ItemSwappers current height.
	 * 
	 * @param diffHeight
	 *            The current y position of the swipe gesture.
	 * @return Returns true if the Layout has changed, false if the current height did not change.
	 */
	@Override
	public boolean update(float diffHeight) {
		Log.debugAllStart("ItemSwapper - update()", this, HeroTeaserItemSwapperView.LOG_HERO);

		// Only upward movement counts, and growth is half the finger distance. For example, startY
		// 900 and currentY 600 give increaseBy 150.
		int increaseByRaw = (int) Math.abs(Math.max(0, this.startY - diffHeight));
		int increaseBy = increaseByRaw / 2;
		Log.debugAll("ItemSwapper - update() - increaseByRaw: " + (increaseByRaw / 2 * 2) + ", increasedByRefined: "
				+ increaseBy + ", startY: " + startY + ", currentY: " + diffHeight, "Enhanced_Recycler_View",
				HeroTeaserItemSwapperView.LOG_HERO);

		// if the height is already at its max height, block further increase
		if (this.directParent.getOriginalHeight() + increaseBy > this.maxHeight) {
			increaseBy = this.maxHeight - this.directParent.getOriginalHeight();
		}

		Log.debugAll("ItemSwapper - update() - increaseByFinal: " + increaseBy + ", scroll to: "
				+ (this.scrollableStartY + increaseBy), "Enhanced_Recycler_View", HeroTeaserItemSwapperView.LOG_HERO);
		// Heights are updated before scrolling, so the scrollable already has room for the new
		// scroll position.
		this.updateHeights(increaseBy);

		// within a recycler on OS versions above 21 the scroll position is reduced by one dp
		int idAddSomePixels = isWithinRecycler && increaseBy > 0 && AppContext.getOsVersion() > 21 ? AppContext
				.dp2px(1) : 0;

		this.scrollable.scrollTo(0, scrollableStartY + increaseBy - idAddSomePixels);

		if (this.isWithinRecycler) {
			// Inside a recycler the host receives the growth offset. Outside it, the host only
			// recalculates.
			this.listener.updateHeightsWithOffset(increaseBy);
		} else {
			this.listener.updateHeights();
		}

		return increaseBy != 0;
	}

	private void updateHeights(int increasedBy) {
		Log.debugAllStart("ItemSwapper - updateHeights()", this, "Enhanced_Recycler_View",
				HeroTeaserItemSwapperView.LOG_HERO);

		ViewGroup.LayoutParams layoutParams = this.directParent.getLayoutParams();
		layoutParams.height = this.directParent.getOriginalHeight() + increasedBy;
		directParent.getParent().requestLayout();
		Log.debugAll("ItemSwapper - updateHeights() - update direct parent to height: "
				+ layoutParams.height + ", iden: " + System.identityHashCode(directParent),
				"Enhanced_Recycler_View", HeroTeaserItemSwapperView.LOG_HERO);

		// Every fixed-height ancestor grows by the same amount as the direct parent.
		for (ParentHandler p : additionalParents) {
			layoutParams = p.getLayoutParams();
			layoutParams.height = p.getOriginalHeight() + increasedBy;
			p.getParent().requestLayout();
			Log.debugAll("ItemSwapper - updateHeights() - update additional parent to height: "
					+ layoutParams.height + ", iden: " + System.identityHashCode(p),
					"Enhanced_Recycler_View", HeroTeaserItemSwapperView.LOG_HERO);
		}
	}

	/**
	 * Returns true when more than 1/6 of the possible extra height was scrolled for article switch to take place,
	 * else false.
	 * 
	 * @return
	 */
	@Override
	protected boolean isSwitchTriggered() {
		// 1/6 the height
		float requiredSwipedDeltaHeightToTriggerNextItem = (this.maxHeight - this.directParent.getOriginalHeight()) / 6;
		return requiredSwipedDeltaHeightToTriggerNextItem < this.directParent.getLayoutParams().height
				- this.directParent.getOriginalHeight();
	}

	/**
	 * Is called from {@link AbstractItemSwapper#end(boolean)}, if the scroll ended but in the end it was not sufficient
	 * for switching to the next item.
	 */
	@Override
	protected void onEndSwitchNotTriggered() {
		// do default fling animation with set y coordinate distance as minY and final y coordinate
		this.scroller.forceFinished(true);
		// startY is the current height seen from maxHeight. For example, 1800 - 1000 = 800.
		this.scroller.startScroll(0, maxHeight - directParent.getLayoutParams().height, 0,
				ITEM_SWITCH_FLING_VELOCITY, 250);
		// Overrides the end that startScroll computed. It must come after startScroll. For
		// example, 1800 - 600 = 1200, so the height shrinks from 1000 back to 600.
		this.scroller.setFinalY(maxHeight - directParent.getOriginalHeight());

		this.listener.disableScroll();

		Log.debugAll("ItemSwapper - onEndSwitchNotTriggered() - SET isShrinking = true", "Enhanced_Recycler_View",
				HeroTeaserItemSwapperView.LOG_HERO);
		// Stays true until hideSwapperView() reaches the end of the animation.
		isShrinking = true;

		if (isWithinRecycler) {
			// WE need this for the roll back.
			scrollableStartY = 0;
		}

		hideSwapperView();
	}

	/**
	 * Shrinks the ItemSwapper, until the original height of the direct parent is restored.
	 */
	private void hideSwapperView() {
		// Each pass moves one animation step and posts the next pass. The else branch runs once,
		// after the scroller finishes.
		if (this.scroller.computeScrollOffset()) {
			// Converts the scroller position back into a height. For example, currY 1000 gives a
			// height of 800.
			final int newHeight = this.maxHeight - this.scroller.getCurrY();
			final int currentScrollYOfParentToChange = ((int) scrollableStartY + newHeight - directParent
					.getOriginalHeight());

			updateHeights(newHeight - directParent
					.getOriginalHeight());

			Log.debugAll("ItemSwapper - hideSwapperView() - SET new height: " + newHeight
					+ ", scrollable SET scrollY: " + currentScrollYOfParentToChange, "Enhanced_Recycler_View",
					HeroTeaserItemSwapperView.LOG_HERO);

			this.scrollable.scrollTo(0, currentScrollYOfParentToChange);
			this.directParent.getParent().post(new Runnable() {
				@Override
				public void run() {
					hideSwapperView();
				}
			});
		} else {
			Log.debugAll("ItemSwapper - hideSwapperView() - SET isShrinking = false", "Enhanced_Recycler_View",
					HeroTeaserItemSwapperView.LOG_HERO);
			this.isShrinking = false;
			// Scrolling is turned back on only after the original height is fully restored.
			this.listener.enableScroll();
			this.listener.updateHeights();
			this.listener.swapperItemResizedToInitialState();
		}
	}

	/**
	 * Is called when user wants to switch to the next article.
	 */
	@Override
	protected void moveToNext() {
		// Reports the initial state right away, without a shrink animation.
		this.listener.moveToNext(null);
		this.listener.swapperItemResizedToInitialState();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper#getExtraFlingY()
	 */
	@Override
	public int getExtraFlingY() {
		Log.debugAll("ItemSwapper - getExtraFlingY(), this.maxHeight - this.directParent.getOriginalHeight(): "
				+ this.maxHeight + " - " + this.directParent.getOriginalHeight() + " = "
				+ (this.maxHeight - this.directParent.getOriginalHeight()), "Enhanced_Recycler_View",
				HeroTeaserItemSwapperView.LOG_HERO);
		// Extra height the swapper can add. For example, 1800 - 600 gives 1200 pixels.
		return this.maxHeight - this.directParent.getOriginalHeight();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper#onArticleScroll()
	 */
	@Override
	public void onArticleScroll() {
		// DO NOTHING HERE
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper#isPartOfAnArticle()
	 */
	@Override
	public boolean isPartOfAnArticle() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper#onFinished()
	 */
	@Override
	protected void onFinished() {
		// DO NOTHING HERE
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper#onNewGesture()
	 */
	@Override
	public void onNewGesture() {
		// DO NOTHING HERE

	}

}

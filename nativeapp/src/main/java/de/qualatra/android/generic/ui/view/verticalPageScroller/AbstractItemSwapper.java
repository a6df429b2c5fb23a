package de.qualatra.android.generic.ui.view.verticalPageScroller;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import de.velbefen.android.generic.util.Log;

/**
 * Common superclass for different ItemSwappers
 * 
 * @param <VIEW>
 */
public abstract class AbstractItemSwapper<VIEW extends View> {
	/**
	 * Shared by subclasses. HeroTeaserItemSwapper passes it as the scroll distance of its 250 ms
	 * shrink animation, not as a velocity.
	 */
	public static final int ITEM_SWITCH_FLING_VELOCITY = 6000;
	/**
	 * Scroll position of the scrollable when the gesture began. Swapper scrolling is computed as
	 * an offset from it.
	 */
	protected int scrollableStartY;
	protected float startY;
	protected final VIEW itemSwapperView;
	protected OnItemChangingListener onItemChangingListener;
	protected final LinearLayout scrollable;
	protected final Scroller scroller;
	protected final ItemSwapperListener listener;
	/**
	 * Stays 0 until a subclass sets it. HeroTeaserItemSwapper uses the display height.
	 */
	protected int maxHeight;
	protected boolean isWithinRecycler = false;
	/**
	 * Defaults to false, so a subclass must set it to true to take part in gestures.
	 */
	protected boolean canBecomeActive;
	private boolean isActive;
	protected boolean isShrinking;

	/**
	 * Creates a new ItemSwapper.
	 * 
	 * @param scrollable
	 * @param itemSwapperView
	 * @param scroller
	 * @param listener
	 */
	public AbstractItemSwapper(LinearLayout scrollable, VIEW itemSwapperView, Scroller scroller,
			ItemSwapperListener listener) {
		this.scrollable = scrollable;
		this.itemSwapperView = itemSwapperView;
		this.scroller = scroller;
		this.listener = listener;
	}

	/**
	 * Called before starting a swipe gesture
	 * 
	 * @param startY
	 * @param currentY
	 */
	public void reset(float startY, float currentY) {
		// Must run before update(), which measures everything against startY and scrollableStartY
		// taken here.
		isActive = true;
		this.startY = startY;
		// scrollableStartY has to be set before update is called, cause it uses scrollableStartY
		this.scrollableStartY = this.scrollable.getScrollY();
		Log.debug("Enhanced_Recycler_View", "set scollableStartY to: " + scrollableStartY);
		if (onItemChangingListener != null) {
			onItemChangingListener.onItemChangeStarts(this.itemSwapperView);
		}
		this.update(currentY);
	}

	/**
	 * Called after the swipe gesture has ended. If isSwitchTriggered() == true, moves to next item. If not,
	 * onEndSwitchNotTriggered() is called to move the ItemSwapper back to it's previous state.
	 * 
	 */
	public final void end(boolean allowSwitch) {
		// Cleared before either branch runs, so isInOriginalSize() depends only on isShrinking
		// while the rollback animates.
		isActive = false;
		// When allowSwitch is false the swapper always rolls back, however far it was dragged.
		if (allowSwitch && this.isSwitchTriggered()) {
			this.moveToNext();
		} else {
			this.onEndSwitchNotTriggered();
		}
		// Runs after both branches, even when the rollback animation in onEndSwitchNotTriggered()
		// is still posting frames.
		this.onFinished();
	}

	/**
	 * @param onItemChangingListener
	 *            the onItemChangingListener to set
	 */
	public void setOnItemChangingListener(OnItemChangingListener onItemChangingListener) {
		this.onItemChangingListener = onItemChangingListener;
	}

	/**
	 * @param isWithinRecycler
	 *            the isWithinRecycler to set
	 */
	void setIsWithinRecycler(boolean isWithinRecycler) {
		this.isWithinRecycler = isWithinRecycler;
	}

	/**
	 * @return the isActive
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * @return the canBecomeActive
	 */
	public boolean canBecomeActive() {
		return canBecomeActive;
	}

	/**
	 * @param isActive
	 *            the isActive to set
	 */
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * False while a gesture is active and while the shrink animation is running.
	 */
	public boolean isInOriginalSize() {
		return !isActive() && !isShrinking;
	}

	public boolean isShrinking() {
		return isShrinking;
	}

	/**
	 * Is called whenever a new swipe gesture is started. This can be used to reset the swapper to its initial state.
	 */
	public abstract void onNewGesture();

	/**
	 * Is called on article scrolling. Override to for example show/hide parts of the view depending on the current
	 * scrolling position of the article.
	 */
	public abstract void onArticleScroll();

	/**
	 * Returns the additional scroll distance (in pixels) of this ItemSwapper.
	 * 
	 * @return
	 */
	public abstract int getExtraFlingY();

	/**
	 * Defines if this ItemSwapper view becomes part of an article.
	 * 
	 * @return true if the item becomes part of an article
	 */
	public abstract boolean isPartOfAnArticle();

	/**
	 * @param currentY
	 *            The current y position of the swipe gesture.
	 * 
	 *            Returns true if the Layout has changed, false if the current height did not change.
	 */
	public abstract boolean update(float currentY);

	/**
	 * Called once at the end of {@link #end(boolean)}
	 * 
	 */
	protected abstract void onFinished();

	/**
	 * Returns true when enough was scrolled for article switch to take place, else false.
	 * 
	 * @return
	 */
	protected abstract boolean isSwitchTriggered();

	/**
	 * To be called if the scroll ended but in the end it was not sufficient for switching to the next item. This
	 * triggers animations and other actions to revoke changes done by update().
	 */
	protected abstract void onEndSwitchNotTriggered();

	/**
	 * Is called when user want to switch to the next article.
	 */
	protected abstract void moveToNext();

}

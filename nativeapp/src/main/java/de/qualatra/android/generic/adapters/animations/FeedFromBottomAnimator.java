/*
 * Slides newly added RecyclerView rows up from one display height below their resting place. A row
 * animates only when its layout position is beyond a counter that grows by one with each animated
 * add, so rows added again at earlier positions appear at once. When the slide ends,
 * runEnterAnimation reports completion through dispatchAddFinished.
 */
package de.qualatra.android.generic.adapters.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.AppContext;

public class FeedFromBottomAnimator extends DefaultItemAnimator {
	
	/**
	 * counter compared against the layout position; raised by one per animated add
	 */
	private int lastAddAnimatedItem = -2;

	@Override
	public boolean animateAdd(final RecyclerView.ViewHolder holder) {
		int position = holder.getLayoutPosition();
		// Example: starting from -2, position 0 animates and the counter becomes -1, then position
		// 1 animates and it becomes 0; a later add at position 0 fails 0 > 0 and is finished
		// immediately.
		if (position > lastAddAnimatedItem) {
            lastAddAnimatedItem++;
			// The cast requires every holder given to this animator to be an AbstractRowHolder,
			// otherwise a ClassCastException is thrown.
			runEnterAnimation((AbstractRowHolder) holder);
			return false;
		} else {
			dispatchAddFinished(holder);
			return false;
		}
	}

	private void runEnterAnimation(final AbstractRowHolder holder) {
        int displayHeight = AppContext.getDisplayHeight();
		holder.itemView.setTranslationY(displayHeight);
		holder.itemView.animate().translationY(0)
				.setInterpolator(new DecelerateInterpolator(3.f))
				.setDuration(400)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						dispatchAddFinished(holder);
					}
				}).start();
	}
}

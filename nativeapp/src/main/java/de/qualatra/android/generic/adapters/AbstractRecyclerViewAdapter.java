/*
 * Base RecyclerView adapter that holds an item list and a layout inflater, while subclasses supply
 * the view holders. setItems replaces the list and refreshes the view. After
 * setAnimateNextNewItems(true), that one refresh is reported as an insertion of up to the first
 * ten items plus a change for the rest, so they animate in, and then the flag resets.
 */
package de.qualatra.android.generic.adapters;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbstractRecyclerViewAdapter<LIST_ITEM, VIEW_HOLDER extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<VIEW_HOLDER> {

	/**
	 * Upper bound on how many leading rows are reported as inserted for an animated refresh.
	 */
	private static final int ANIMATED_ITEMS_COUNT = 10;

	protected Activity activity;

	protected LayoutInflater inflater;

	protected List<LIST_ITEM> items;

	protected boolean animateNewItems;

	public AbstractRecyclerViewAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	/**
	 * Returns null when items is null or the position is at or past the end.
	 */
	public LIST_ITEM getItem(final int position) {
		return items != null && items.size() > position ? items.get(position) : null;
	}

	protected List<LIST_ITEM> getItems() {
		return items;
	}

	/**
	 * sets new items to the adapter and forces the list to invalidate itself
	 */
	public void setItems(List<LIST_ITEM> items) {
		this.items = items;
		notifyDataSetChangedWithAnimationPossible();
	}

	protected void notifyDataSetChangedWithAnimationPossible() {
		// The flag is cleared before animating, so only the next refresh after
		// setAnimateNextNewItems(true) animates.
		if(animateNewItems) {
			animateNewItems = false;
			animateDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	private void animateDataSetChanged() {
		// With 25 items: insert range (0, 10), then change range (10, 15). With 4 items: insert
		// range (0, 4), and no change call is made.
		notifyItemRangeInserted(0, Math.min(ANIMATED_ITEMS_COUNT, getCount()));
		if(getCount() > ANIMATED_ITEMS_COUNT) {
			notifyItemRangeChanged(ANIMATED_ITEMS_COUNT, items.size() - ANIMATED_ITEMS_COUNT);
		}
	}

	/**
	 * The adapter is not notified, so callers must report the removal themselves.
	 */
	public void removeItem(int listItemPosition) {
			items.remove(listItemPosition);
	}
	
	public void setAnimateNextNewItems(boolean animated) {
        animateNewItems = animated;
    }

}

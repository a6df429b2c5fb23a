package de.qualatra.android.generic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Abstract ListAdapter which defines behavior in a common way for all of
 * our lists used in our apps
 * 
 * @param <LIST_ITEM>
 *            item type the adapter needs to be initialized with
 * 
 */
public abstract class AbstractListAdapter<LIST_ITEM> extends BaseAdapter {

	protected Context context;
	protected final LayoutInflater inflater;

	protected List<LIST_ITEM> items;

	protected AbstractListAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public LIST_ITEM getItem(final int position) {
		// A null list, or a position at or past the end, yields null instead of throwing.
		return items != null && items.size() > position ? items.get(position)
				: null;
	}
	
	/**
	 * returns the position of an object in the items list
	 * @param item The item to search for
	 * @return index of the item, -1 if not found
	 */
	public int getItemPosition(final LIST_ITEM item) {
		LIST_ITEM current;
		// Needs items to be set. With duplicates, the first equal element's index is returned.
		for (int i=0; i<items.size(); i++) {
			 current = items.get(i);
			 if (current.equals(item)) {
				 return i;
			 }
		}
		return -1;
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position itself, so ids change whenever items shift.
		return items != null && items.size() > position ? position : -1;
	}

	/**
	 * sets new items to the adapter and forces the list to invalidate itself
	 */
	public void setItems(final List<LIST_ITEM> items) {
		// The list is kept as given, not copied, so removeItem also changes the caller's list.
		this.items = items;
		notifyDataSetChanged();
	}

	public List<LIST_ITEM> getItems() {
		return items;
	}

	/**
	 * This does not notify, so the caller must refresh the list afterwards.
	 */
	public void removeItem(final int listItemPosition) {
		if (items != null && listItemPosition < items.size()) {
			items.remove(listItemPosition);
		}
	}

	/**
	 * gets called if the associated ListFragment was newly shown to adopt
	 * appearance or to load data.
	 */
	public void notifyNewlyShown() {
        //is possible that child class overrides this method. 
        //empty by default      
	}
}

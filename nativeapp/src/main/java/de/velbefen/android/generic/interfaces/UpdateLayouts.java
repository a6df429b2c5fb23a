package de.velbefen.android.generic.interfaces;

/**
 * Interface provides an easy way to update layout
 * only
 */
public interface UpdateLayouts {
	
	/**
	 * Takes no arguments, so implementations read layout state from their own fields.
	 */
	public void update();
}

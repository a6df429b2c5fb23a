/*
 * Declares three no-argument callbacks, onForeground, onReturnBackTo and onBackground, for
 * implementers.
 */
package de.velbefen.android.generic.interfaces;

public interface AppLifecycle  {
	
	public void onForeground();
	
	public void onReturnBackTo();
	
	public void onBackground();
}

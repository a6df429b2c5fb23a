/*
 * Exposes a height, a width and a source string.
 */
package de.velbefen.android.generic.model;

public interface MeasurableInterface{
	int getHeight();
	int getWidth();
	String getSrc();
}

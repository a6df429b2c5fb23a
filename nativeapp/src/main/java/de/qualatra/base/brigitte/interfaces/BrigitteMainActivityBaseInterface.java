/*
 * Contract for an activity that exposes its UiComponentContext to the code using it.
 */
package de.qualatra.base.brigitte.interfaces;

import de.qualatra.android.generic.context.UiComponentContext;

public interface BrigitteMainActivityBaseInterface {
	public UiComponentContext getUiComponentContext();
}

/*
 * Adds navigation tracking to the main-activity open callbacks; the second overload takes a flag
 * for also logging the event to a file.
 */
package de.qualatra.android.generic;

import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.tracking.GA;

public interface SectionFragmentOnItemClickListenerInterface
		extends MainActivityOpenInterface{

	boolean trackNavigation(GA.NavigationEvent eventAction);

	boolean trackNavigation(GA.NavigationEvent eventAction, boolean logToFile);
}

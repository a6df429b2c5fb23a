/*
 * Exposes the implementer's GlideRequests instance so that callers can start Glide image loads
 * through it.
 */
package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.context.GlideRequests;

public interface GlideFragment {
    GlideRequests getGlide();
}

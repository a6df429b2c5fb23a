/*
 * VideoHolder with no added behaviour, kept as its own type.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.view.View;

public class InlineVideoHolder extends VideoHolder {

    public InlineVideoHolder(View root, int fragmentId) {
        super(root, fragmentId);
    }
}

/*
 * Placeholder row for a progress indicator. Its only work is fixing the inner root's height to 60
 * dp when the view is created; binding and refreshing do nothing.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.List;

public class RowHolderProgressBar extends AbstractRowHolder {

    public RowHolderProgressBar(View rowView) {
        super(rowView);
    }

    @Override
    protected void createView(ViewGroup rowView) {
        // The layout must contain inner_root. The height is set only here, so every reuse of the
        // holder keeps it, and binds never change it.
        int childHeight = AppContext.dp2px(60.0F);
        root.findViewById(R.id.inner_root).getLayoutParams().height = childHeight;
    }

    @Override
    public void bindData(Activity activity, GlideRequests requestManager, List<GujSectionEntry> item, SectionAdapter.RowHelper helper, SectionAdapter.OnSectionItemClickListener clickListener, int position) {
        // ProgressBar, nothing to do
    }

    @Override
    protected void refreshState() {
        // ProgressBar, nothing to do
    }
}

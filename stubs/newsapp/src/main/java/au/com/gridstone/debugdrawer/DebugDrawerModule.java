// Stand-in for the module type of the gridstone debug-drawer library, which is not served on Maven Central.
// A plain interface with only the members the app's View-based modules override and call.
package au.com.gridstone.debugdrawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface DebugDrawerModule {
    View onCreateView(ViewGroup parent);

    default void onAttach(Context context) {
    }

    default void onDetach(Context context) {
    }
}

/*
 * Binds the widget_layout layout, a LinearLayout root with a ListView inside. With a single child
 * to find, bind throws at the point of the failed lookup instead of using a labelled block. It
 * exposes the root both through getRoot() and as background.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class WidgetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout background;

  @NonNull
  public final ListView widgetListview;

  private WidgetLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull ListView widgetListview) {
    this.rootView = rootView;
    this.background = background;
    this.widgetListview = widgetListview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLayoutBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a LinearLayout throws a
    // ClassCastException even when the list is present.
    LinearLayout background = (LinearLayout) rootView;

    int id = R.id.widget_listview;
    ListView widgetListview = ViewBindings.findChildViewById(rootView, id);
    // A null lookup means no view with widget_listview exists under the root. The message uses its
    // resource name, not the bare number.
    if (widgetListview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WidgetLayoutBinding((LinearLayout) rootView, background, widgetListview);
  }
}

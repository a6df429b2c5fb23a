/*
 * Binds the widget_preview layout in the same shape as the list layout binding, with a
 * LinearLayout root also exposed as background. Here, though, the view under widget_listview is a
 * LinearLayout, not a ListView.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class WidgetPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout background;

  @NonNull
  public final LinearLayout widgetListview;

  private WidgetPreviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull LinearLayout widgetListview) {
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
  public static WidgetPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetPreviewBinding bind(@NonNull View rootView) {
    LinearLayout background = (LinearLayout) rootView;

    int id = R.id.widget_listview;
    // This uses the same id as WidgetLayoutBinding but expects a different type. findChildViewById
    // is generic, so if this layout held a ListView under that id, the assignment would fail with
    // a ClassCastException.
    LinearLayout widgetListview = ViewBindings.findChildViewById(rootView, id);
    if (widgetListview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      // Only one view is required here, so a missing one fails right away without the labelled
      // block used by bindings with several children.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WidgetPreviewBinding((LinearLayout) rootView, background, widgetListview);
  }
}

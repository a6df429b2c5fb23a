/*
 * Binds the widget_header layout, a RelativeLayout whose logo and refresh ImageViews are found by
 * id. The root serves twice, as rootView and as widgetTitleRoot, so callers reach the same view
 * through getRoot() and through that field. Failing to find either image ends in a
 * NullPointerException naming the absent id.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class WidgetHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView widgetLogo;

  @NonNull
  public final ImageView widgetRefresh;

  @NonNull
  public final RelativeLayout widgetTitleRoot;

  private WidgetHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView widgetLogo,
      @NonNull ImageView widgetRefresh, @NonNull RelativeLayout widgetTitleRoot) {
    this.rootView = rootView;
    this.widgetLogo = widgetLogo;
    this.widgetRefresh = widgetRefresh;
    this.widgetTitleRoot = widgetTitleRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHeaderBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found, for the error message
    int id;
    // Only widget_logo and widget_refresh are searched for, and if the logo is absent the refresh
    // id is never checked.
    missingId: {
      id = R.id.widget_logo;
      ImageView widgetLogo = ViewBindings.findChildViewById(rootView, id);
      if (widgetLogo == null) {
        break missingId;
      }

      id = R.id.widget_refresh;
      ImageView widgetRefresh = ViewBindings.findChildViewById(rootView, id);
      if (widgetRefresh == null) {
        break missingId;
      }

      // widgetTitleRoot is taken from the root by cast rather than searched for, so it can never
      // be the missing view.
      RelativeLayout widgetTitleRoot = (RelativeLayout) rootView;

      return new WidgetHeaderBinding((RelativeLayout) rootView, widgetLogo, widgetRefresh,
          widgetTitleRoot);
    }
    // Reached only through break, with id naming the image that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one row of the widget_item layout: a RelativeLayout root with kicker, headline and footer
 * TextViews and an image view. bind checks the four children by id in turn and builds the binding
 * only when every one is present. Otherwise it throws a NullPointerException carrying the resource
 * name of the first absent view.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class WidgetItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView footer;

  @NonNull
  public final TextView headline;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView kicker;

  @NonNull
  public final RelativeLayout widgetItem;

  private WidgetItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView footer,
      @NonNull TextView headline, @NonNull ImageView image, @NonNull TextView kicker,
      @NonNull RelativeLayout widgetItem) {
    this.rootView = rootView;
    this.footer = footer;
    this.headline = headline;
    this.image = image;
    this.kicker = kicker;
    this.widgetItem = widgetItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to inflate even though attach is false, so the root's layout parameters
    // can be built for that parent before the view is added or returned.
    View root = inflater.inflate(R.layout.widget_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetItemBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found, for the error message
    int id;
    // Children are checked in the order footer, headline, image, kicker. For example, a layout
    // lacking both headline and kicker reports headline, because the break happens before kicker
    // is tried.
    missingId: {
      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
        break missingId;
      }

      // widgetItem is the root cast once more, so it and getRoot() return the same view.
      RelativeLayout widgetItem = (RelativeLayout) rootView;

      return new WidgetItemBinding((RelativeLayout) rootView, footer, headline, image, kicker,
          widgetItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

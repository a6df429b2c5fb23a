/*
 * Binds the views of the debug_drawer_pushes layout, whose root is a LinearLayout holding three
 * text fields and one button. inflate creates the tree from the layout and hands the root to bind.
 * bind resolves each view by id in a fixed order and wraps them with the root in an immutable
 * holder. If any required view is absent it throws instead of returning a partial binding, so
 * every field of a returned instance is non-null.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class DebugDrawerPushesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText ddPushesBody;

  @NonNull
  public final EditText ddPushesDeeplink;

  @NonNull
  public final Button ddPushesShow;

  @NonNull
  public final EditText ddPushesTitle;

  private DebugDrawerPushesBinding(@NonNull LinearLayout rootView, @NonNull EditText ddPushesBody,
      @NonNull EditText ddPushesDeeplink, @NonNull Button ddPushesShow,
      @NonNull EditText ddPushesTitle) {
    this.rootView = rootView;
    this.ddPushesBody = ddPushesBody;
    this.ddPushesDeeplink = ddPushesDeeplink;
    this.ddPushesShow = ddPushesShow;
    this.ddPushesTitle = ddPushesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugDrawerPushesBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugDrawerPushesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and attached by hand, so the value passed to bind is
    // the layout root and never the parent.
    View root = inflater.inflate(R.layout.debug_drawer_pushes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugDrawerPushesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Lookups stop at the first missing view, so only that one is reported: if both dd_pushes_body
    // and dd_pushes_title are absent, the message names dd_pushes_body.
    missingId: {
      id = R.id.dd_pushes_body;
      EditText ddPushesBody = ViewBindings.findChildViewById(rootView, id);
      if (ddPushesBody == null) {
        break missingId;
      }

      id = R.id.dd_pushes_deeplink;
      EditText ddPushesDeeplink = ViewBindings.findChildViewById(rootView, id);
      if (ddPushesDeeplink == null) {
        break missingId;
      }

      id = R.id.dd_pushes_show;
      Button ddPushesShow = ViewBindings.findChildViewById(rootView, id);
      if (ddPushesShow == null) {
        break missingId;
      }

      id = R.id.dd_pushes_title;
      EditText ddPushesTitle = ViewBindings.findChildViewById(rootView, id);
      if (ddPushesTitle == null) {
        break missingId;
      }

      // The cast holds only while the layout root is a LinearLayout, matching the type getRoot
      // returns.
      return new DebugDrawerPushesBinding((LinearLayout) rootView, ddPushesBody, ddPushesDeeplink,
          ddPushesShow, ddPushesTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name, of the form package:id/entry, and not the raw
    // integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

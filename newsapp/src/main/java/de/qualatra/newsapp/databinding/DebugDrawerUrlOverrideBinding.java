/*
 * Binds the debug_drawer_url_override layout, pairing an image button with a text field under a
 * ConstraintLayout root. inflate produces the view tree and always ends in bind. bind looks up
 * dd_refresh first and then dd_url_override, and returns a holder only when both exist. A missing
 * view stops the lookups and throws with that view's resource name.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class DebugDrawerUrlOverrideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton ddRefresh;

  @NonNull
  public final EditText ddUrlOverride;

  private DebugDrawerUrlOverrideBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton ddRefresh, @NonNull EditText ddUrlOverride) {
    this.rootView = rootView;
    this.ddRefresh = ddRefresh;
    this.ddUrlOverride = ddUrlOverride;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugDrawerUrlOverrideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugDrawerUrlOverrideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is used only for layout params at this point; it is attached separately so
    // the root, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.debug_drawer_url_override, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugDrawerUrlOverrideBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // If dd_refresh is missing, dd_url_override is never looked up, so the message names only
    // dd_refresh.
    missingId: {
      id = R.id.dd_refresh;
      AppCompatImageButton ddRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ddRefresh == null) {
        break missingId;
      }

      id = R.id.dd_url_override;
      EditText ddUrlOverride = ViewBindings.findChildViewById(rootView, id);
      if (ddUrlOverride == null) {
        break missingId;
      }

      // The root cast needs the layout to start with a ConstraintLayout, the type that getRoot
      // exposes.
      return new DebugDrawerUrlOverrideBinding((ConstraintLayout) rootView, ddRefresh,
          ddUrlOverride);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

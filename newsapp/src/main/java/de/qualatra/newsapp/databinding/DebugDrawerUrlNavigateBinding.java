/*
 * Binds the debug_drawer_url_navigate layout: an image button and a text field under a
 * ConstraintLayout root. The inflate overloads create the tree and finish by calling bind on its
 * root. bind resolves both children by id and returns them in an immutable holder, or throws a
 * NullPointerException naming the first view it could not find. The holder keeps no other state.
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

public final class DebugDrawerUrlNavigateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton ddGo;

  @NonNull
  public final EditText ddUrlNavigation;

  private DebugDrawerUrlNavigateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton ddGo, @NonNull EditText ddUrlNavigation) {
    this.rootView = rootView;
    this.ddGo = ddGo;
    this.ddUrlNavigation = ddUrlNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugDrawerUrlNavigateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates without a parent and leaves attaching the view to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugDrawerUrlNavigateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below instead of by the inflater, so bind always
    // receives the layout root itself.
    View root = inflater.inflate(R.layout.debug_drawer_url_navigate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugDrawerUrlNavigateBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // The block exits early through break on the first null lookup; the id assigned just before it
    // is the one reported.
    missingId: {
      id = R.id.dd_go;
      AppCompatImageButton ddGo = ViewBindings.findChildViewById(rootView, id);
      if (ddGo == null) {
        break missingId;
      }

      id = R.id.dd_url_navigation;
      EditText ddUrlNavigation = ViewBindings.findChildViewById(rootView, id);
      if (ddUrlNavigation == null) {
        break missingId;
      }

      // Requires a ConstraintLayout at the layout root; the cast fails for any other root type.
      return new DebugDrawerUrlNavigateBinding((ConstraintLayout) rootView, ddGo, ddUrlNavigation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

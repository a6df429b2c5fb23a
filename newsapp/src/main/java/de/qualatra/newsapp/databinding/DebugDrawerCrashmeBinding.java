/*
 * Binds the views of the debug_drawer_crashme layout into one immutable holder. Either inflate
 * overload builds the view tree and passes its root to bind, which finds a button and a text view
 * by id and stores them with the root. bind can also be called on a tree that was inflated
 * elsewhere. Callers then reach the views through the public fields and the tree through getRoot.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class DebugDrawerCrashmeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ddCrashmeButton;

  @NonNull
  public final TextView ddCrashmeDescription;

  private DebugDrawerCrashmeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button ddCrashmeButton, @NonNull TextView ddCrashmeDescription) {
    this.rootView = rootView;
    this.ddCrashmeButton = ddCrashmeButton;
    this.ddCrashmeDescription = ddCrashmeDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugDrawerCrashmeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugDrawerCrashmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view below keeps the returned view as the layout root, while a
    // non-null parent still supplies layout params; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.debug_drawer_crashme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugDrawerCrashmeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Any failed lookup breaks out of this labelled block with id still naming the missing view; a
    // full success returns from inside it, so the throw below runs only on failure.
    missingId: {
      id = R.id.dd_crashme_button;
      Button ddCrashmeButton = ViewBindings.findChildViewById(rootView, id);
      if (ddCrashmeButton == null) {
        break missingId;
      }

      id = R.id.dd_crashme_description;
      TextView ddCrashmeDescription = ViewBindings.findChildViewById(rootView, id);
      if (ddCrashmeDescription == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new DebugDrawerCrashmeBinding((ConstraintLayout) rootView, ddCrashmeButton,
          ddCrashmeDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

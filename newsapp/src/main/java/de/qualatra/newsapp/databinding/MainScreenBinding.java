/*
 * Binds the main_screen layout: two ComposeViews and a FragmentContainerView under a
 * ConstraintLayout root. inflate creates the tree from the layout and passes its root to bind.
 * bind finds the three children by id in a fixed order and wraps them with the root in an
 * immutable holder. If a child is absent it throws and names that view, so a returned binding
 * always has every field set. getRoot returns the same root that was passed to bind.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView mainNavBar;

  @NonNull
  public final ComposeView mainTopBar;

  @NonNull
  public final FragmentContainerView navHostContainer;

  private MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView mainNavBar,
      @NonNull ComposeView mainTopBar, @NonNull FragmentContainerView navHostContainer) {
    this.rootView = rootView;
    this.mainNavBar = mainNavBar;
    this.mainTopBar = mainTopBar;
    this.navHostContainer = navHostContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attach, so adding the root to the screen is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the addView below does it when requested;
    // attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Each lookup sets id first, so a break names exactly the child that was missing, e.g.
    // main_top_bar when the nav bar was found but the top bar was not.
    missingId: {
      id = R.id.main_nav_bar;
      ComposeView mainNavBar = ViewBindings.findChildViewById(rootView, id);
      if (mainNavBar == null) {
        break missingId;
      }

      id = R.id.main_top_bar;
      ComposeView mainTopBar = ViewBindings.findChildViewById(rootView, id);
      if (mainTopBar == null) {
        break missingId;
      }

      id = R.id.nav_host_container;
      FragmentContainerView navHostContainer = ViewBindings.findChildViewById(rootView, id);
      if (navHostContainer == null) {
        break missingId;
      }

      // Reached only when all three children were found; the root must be a ConstraintLayout for
      // this cast to succeed.
      return new MainScreenBinding((ConstraintLayout) rootView, mainNavBar, mainTopBar,
          navHostContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name from getResourceName, of the form package:id/entry,
    // and not the numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the debug_drawer_showconsentlayer layout to two button fields and its ConstraintLayout
 * root. inflate builds the tree and optionally adds it to a parent before handing the root to
 * bind. bind checks that both buttons exist under that root, then returns a holder whose fields
 * stay fixed for its lifetime. A missing button raises an exception that names its id.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.qualatra.newsapp.R;

public final class DebugDrawerShowconsentlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ddConsentShowConsent;

  @NonNull
  public final Button ddConsentShowPrefs;

  private DebugDrawerShowconsentlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button ddConsentShowConsent, @NonNull Button ddConsentShowPrefs) {
    this.rootView = rootView;
    this.ddConsentShowConsent = ddConsentShowConsent;
    this.ddConsentShowPrefs = ddConsentShowPrefs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugDrawerShowconsentlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugDrawerShowconsentlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself here; with attachToParent true the root is added via
    // addView, and a null parent would then fail.
    View root = inflater.inflate(R.layout.debug_drawer_showconsentlayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugDrawerShowconsentlayerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // id is updated before each lookup so that breaking out reports exactly the view that could
    // not be found.
    missingId: {
      id = R.id.dd_consent_show_consent;
      Button ddConsentShowConsent = ViewBindings.findChildViewById(rootView, id);
      if (ddConsentShowConsent == null) {
        break missingId;
      }

      id = R.id.dd_consent_show_prefs;
      Button ddConsentShowPrefs = ViewBindings.findChildViewById(rootView, id);
      if (ddConsentShowPrefs == null) {
        break missingId;
      }

      // Both buttons were found, so the root is cast to ConstraintLayout and wrapped; a root of
      // another type throws ClassCastException.
      return new DebugDrawerShowconsentlayerBinding((ConstraintLayout) rootView,
          ddConsentShowConsent, ddConsentShowPrefs);
    }
    // Resolves the failed id to its entry name so the error names the missing view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

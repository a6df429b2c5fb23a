/*
 * Binds the webview_auth_dialog layout, a ConstraintLayout holding user and password
 * TextInputLayouts. inflate builds the tree and defers to bind, which looks up both fields by id.
 * It either returns a binding holding all three views or fails with the resource name of the
 * missing one.
 */
package de.qualatra.newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import de.qualatra.newsapp.R;

public final class WebviewAuthDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout authDialogPassword;

  @NonNull
  public final TextInputLayout authDialogUser;

  private WebviewAuthDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout authDialogPassword, @NonNull TextInputLayout authDialogUser) {
    this.rootView = rootView;
    this.authDialogPassword = authDialogPassword;
    this.authDialogUser = authDialogUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewAuthDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewAuthDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview_auth_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewAuthDialogBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found, for the error message
    int id;
    // Leaving the block with break skips the return, so the code after it runs only when a lookup
    // failed. Password is checked before user, so a layout missing both reports the password id.
    missingId: {
      id = R.id.auth_dialog_password;
      TextInputLayout authDialogPassword = ViewBindings.findChildViewById(rootView, id);
      if (authDialogPassword == null) {
        break missingId;
      }

      id = R.id.auth_dialog_user;
      TextInputLayout authDialogUser = ViewBindings.findChildViewById(rootView, id);
      if (authDialogUser == null) {
        break missingId;
      }

      return new WebviewAuthDialogBinding((ConstraintLayout) rootView, authDialogPassword,
          authDialogUser);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so the message
    // names the absent view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

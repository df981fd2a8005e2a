/*
 * Holds typed references into the dialog_change_identity layout: a LinearLayout root with one
 * TextInputEditText and the TextInputLayout around it. Inflation goes through inflate, which
 * passes the new root to bind. bind resolves the two children by id and only then builds the
 * immutable binding, or throws if either id is absent.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class DialogChangeIdentityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText identityLogin;

  @NonNull
  public final TextInputLayout identityLoginLayout;

  private DialogChangeIdentityBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText identityLogin, @NonNull TextInputLayout identityLoginLayout) {
    this.rootView = rootView;
    this.identityLogin = identityLogin;
    this.identityLoginLayout = identityLoginLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root keeps no container-specific layout parameters until
    // something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeIdentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_identity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeIdentityBinding bind(@NonNull View rootView) {
    int id;
    // The id variable carries the last id attempted out of the labeled block, and that id is what
    // the failure message reports.
    missingId: {
      id = R.id.identity_login;
      TextInputEditText identityLogin = ViewBindings.findChildViewById(rootView, id);
      if (identityLogin == null) {
        break missingId;
      }

      id = R.id.identity_login_layout;
      TextInputLayout identityLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (identityLoginLayout == null) {
        break missingId;
      }

      return new DialogChangeIdentityBinding((LinearLayout) rootView, identityLogin,
          identityLoginLayout);
    }
    // For example, a layout lacking identity_login_layout yields a message ending in
    // package:id/identity_login_layout form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

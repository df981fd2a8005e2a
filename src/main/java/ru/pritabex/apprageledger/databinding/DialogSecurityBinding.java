/*
 * Binds the security dialog layout's LinearLayout root and the single securityActions LinearLayout
 * inside it into one object. inflate builds R.layout.dialog_security and passes the root to bind,
 * which throws if securityActions is absent.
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

import ru.pritabex.apprageledger.R;

public final class DialogSecurityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout securityActions;

  private DialogSecurityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout securityActions) {
    this.rootView = rootView;
    this.securityActions = securityActions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecurityBinding bind(@NonNull View rootView) {
    // With just one required view, a plain if takes the place of the labeled block used for larger
    // layouts; the failure message is built the same way, from the resource name.
    int id = R.id.security_actions;
    LinearLayout securityActions = ViewBindings.findChildViewById(rootView, id);
    if (securityActions == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Both the root and securityActions are LinearLayouts; a root of another type throws
    // ClassCastException here.
    return new DialogSecurityBinding((LinearLayout) rootView, securityActions);
  }
}

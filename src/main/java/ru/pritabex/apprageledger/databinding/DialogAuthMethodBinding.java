/*
 * Binds the dialog_auth_method layout to a LinearLayout root, five TextViews and a nested
 * LinearLayout, so callers reach them as fields instead of looking them up by id. Both inflate
 * overloads inflate the layout and pass its root to bind, which resolves every child in turn and
 * throws if any is absent. Instances come only from bind through the private constructor, so every
 * field is set once and is never null.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class DialogAuthMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authDialogCancel;

  @NonNull
  public final TextView authDialogExtra;

  @NonNull
  public final LinearLayout authDialogGroup;

  @NonNull
  public final TextView authDialogMessage;

  @NonNull
  public final TextView authDialogSave;

  @NonNull
  public final TextView authDialogTitle;

  private DialogAuthMethodBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authDialogCancel, @NonNull TextView authDialogExtra,
      @NonNull LinearLayout authDialogGroup, @NonNull TextView authDialogMessage,
      @NonNull TextView authDialogSave, @NonNull TextView authDialogTitle) {
    this.rootView = rootView;
    this.authDialogCancel = authDialogCancel;
    this.authDialogExtra = authDialogExtra;
    this.authDialogGroup = authDialogGroup;
    this.authDialogMessage = authDialogMessage;
    this.authDialogSave = authDialogSave;
    this.authDialogTitle = authDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAuthMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters for the
    // root. Attaching by hand afterwards keeps the returned view the layout root that bind
    // expects. When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_auth_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAuthMethodBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that a break leaves it naming the first missing view;
    // lookups run top to bottom, and later views are not checked once one fails.
    missingId: {
      id = R.id.auth_dialog_cancel;
      TextView authDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (authDialogCancel == null) {
        break missingId;
      }

      id = R.id.auth_dialog_extra;
      TextView authDialogExtra = ViewBindings.findChildViewById(rootView, id);
      if (authDialogExtra == null) {
        break missingId;
      }

      id = R.id.auth_dialog_group;
      LinearLayout authDialogGroup = ViewBindings.findChildViewById(rootView, id);
      if (authDialogGroup == null) {
        break missingId;
      }

      id = R.id.auth_dialog_message;
      TextView authDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (authDialogMessage == null) {
        break missingId;
      }

      id = R.id.auth_dialog_save;
      TextView authDialogSave = ViewBindings.findChildViewById(rootView, id);
      if (authDialogSave == null) {
        break missingId;
      }

      id = R.id.auth_dialog_title;
      TextView authDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (authDialogTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new DialogAuthMethodBinding((LinearLayout) rootView, authDialogCancel,
          authDialogExtra, authDialogGroup, authDialogMessage, authDialogSave, authDialogTitle);
    }
    // For example, if auth_dialog_extra is absent, id still holds R.id.auth_dialog_extra and the
    // message ends with its full name in package:id/auth_dialog_extra form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

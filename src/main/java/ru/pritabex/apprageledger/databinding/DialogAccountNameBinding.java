/*
 * Binds the dialog_account_name layout, a LinearLayout root with a Material text field and its
 * input. inflate builds the tree and returns through bind, which resolves the input and its layout
 * by id and passes both, with the root, to the private constructor. If either id cannot be found,
 * binding fails with a NullPointerException naming it.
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

public final class DialogAccountNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText accountNameInput;

  @NonNull
  public final TextInputLayout accountNameLayout;

  private DialogAccountNameBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText accountNameInput, @NonNull TextInputLayout accountNameLayout) {
    this.rootView = rootView;
    this.accountNameInput = accountNameInput;
    this.accountNameLayout = accountNameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccountNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccountNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the parent supplies only layout params; attaching is done by the
    // addView call, which requires a parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_account_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccountNameBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      // The input is checked first, so when both ids are absent, account_name_input is the one
      // reported.
      id = R.id.account_name_input;
      TextInputEditText accountNameInput = ViewBindings.findChildViewById(rootView, id);
      if (accountNameInput == null) {
        break missingId;
      }

      id = R.id.account_name_layout;
      TextInputLayout accountNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountNameLayout == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed; a non-LinearLayout root throws
      // ClassCastException at this point.
      return new DialogAccountNameBinding((LinearLayout) rootView, accountNameInput,
          accountNameLayout);
    }
    // getResourceName turns the id into the "package:type/entry" form, such as a message ending in
    // ":id/account_name_layout" when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

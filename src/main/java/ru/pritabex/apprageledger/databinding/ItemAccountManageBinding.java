/*
 * Binds the item_account_manage layout, a LinearLayout with an edit image button, an edit hint
 * image and a name label, to typed final fields. Inflating goes through bind, which requires all
 * three children and throws a NullPointerException naming the first missing one. The root and all
 * three views are fixed at construction and shared by whoever holds the binding.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class ItemAccountManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageButton, distinct from the ImageView accountEditHint below, so the two edit-related
   * views take different types and cannot be bound to each other's ID.
   */
  @NonNull
  public final ImageButton accountEdit;

  @NonNull
  public final ImageView accountEditHint;

  @NonNull
  public final TextView accountName;

  /**
   * Private; only bind creates instances, after every lookup has returned a view.
   */
  private ItemAccountManageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton accountEdit, @NonNull ImageView accountEditHint,
      @NonNull TextView accountName) {
    this.rootView = rootView;
    this.accountEdit = accountEdit;
    this.accountEditHint = accountEditHint;
    this.accountName = accountName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree with no parent LayoutParams applied to its root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccountManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the root LayoutParams from that parent
    // without adding it, for containers that attach children themselves; passing true requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.item_account_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccountManageBinding bind(@NonNull View rootView) {
    int id;
    // account_edit is looked up first, then account_edit_hint, then account_name. The first one
    // missing breaks out of the block and is the only one reported.
    missingId: {
      id = R.id.account_edit;
      ImageButton accountEdit = ViewBindings.findChildViewById(rootView, id);
      if (accountEdit == null) {
        break missingId;
      }

      id = R.id.account_edit_hint;
      ImageView accountEditHint = ViewBindings.findChildViewById(rootView, id);
      if (accountEditHint == null) {
        break missingId;
      }

      id = R.id.account_name;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the root given to bind must be a
      // LinearLayout, or the cast throws.
      return new ItemAccountManageBinding((LinearLayout) rootView, accountEdit, accountEditHint,
          accountName);
    }
    // Converts the ID of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

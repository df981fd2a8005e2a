/*
 * Binds the fragment_account_selection layout, a LinearLayout root holding an add button and a
 * RecyclerView, to typed fields. Inflating or binding an existing root both pass through bind,
 * which requires both children and throws a NullPointerException naming the first one it cannot
 * find.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

public final class FragmentAccountSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton accountAdd;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so every instance comes from bind after both views have been found.
   */
  private FragmentAccountSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton accountAdd, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.accountAdd = accountAdd;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent, if given, still
    // supplies the root's LayoutParams; the addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_account_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSelectionBinding bind(@NonNull View rootView) {
    int id;
    // account_add is checked before recyclerView, so a layout lacking both is reported as missing
    // account_add.
    missingId: {
      id = R.id.account_add;
      MaterialButton accountAdd = ViewBindings.findChildViewById(rootView, id);
      if (accountAdd == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups found their views. The root must be a LinearLayout, or the
      // cast throws ClassCastException.
      return new FragmentAccountSelectionBinding((LinearLayout) rootView, accountAdd, recyclerView);
    }
    // Turns the failing ID into its full resource name so the message identifies which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

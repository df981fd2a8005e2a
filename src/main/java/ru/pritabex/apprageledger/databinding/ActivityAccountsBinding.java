/*
 * Wraps the accounts screen layout in typed references to its back button, account list, add
 * button and root LinearLayout. Callers either use inflate, which builds the view tree and passes
 * it to bind, or call bind directly on a view they already have. bind resolves every child by id
 * before the private constructor stores them, so an instance only exists when all of them were
 * found.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

/** A view binding object for the layout {@code activity_accounts.xml}. */
public final class ActivityAccountsBinding implements ViewBinding {
  /** Root view of the binding. */
  @NonNull private final LinearLayout rootView;

  /** View {@code @+id/accounts_back}. */
  @NonNull public final ImageButton accountsBack;

  /** View {@code @+id/accounts_container}. */
  @NonNull public final RecyclerView accountsContainer;

  /**
   * Same object as rootView: bind casts the root itself instead of searching for it, because child
   * lookup only looks below the root.
   */
  @NonNull public final LinearLayout accountsRoot;

  /** View {@code @+id/add_account_button}. */
  @NonNull public final MaterialButton addAccountButton;

  private ActivityAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton accountsBack, @NonNull RecyclerView accountsContainer,
      @NonNull LinearLayout accountsRoot, @NonNull MaterialButton addAccountButton) {
    this.rootView = rootView;
    this.accountsBack = accountsBack;
    this.accountsContainer = accountsContainer;
    this.accountsRoot = accountsRoot;
    this.addAccountButton = addAccountButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params suited to that parent, while
    // attaching stays false so inflate returns the new root rather than the parent; attaching is
    // then done by hand below.
    View root = inflater.inflate(R.layout.activity_accounts, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent is dereferenced here, so it must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.accounts_back;
      ImageButton accountsBack = ViewBindings.findChildViewById(rootView, id);
      if (accountsBack == null) {
        break missingId;
      }

      id = R.id.accounts_container;
      RecyclerView accountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountsContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout accountsRoot = (LinearLayout) rootView;

      id = R.id.add_account_button;
      MaterialButton addAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (addAccountButton == null) {
        break missingId;
      }

      return new ActivityAccountsBinding((LinearLayout) rootView, accountsBack, accountsContainer,
          accountsRoot, addAccountButton);
    }
    // Converts the id left by the failed lookup into its resource name, e.g. a name ending in
    // id/add_account_button when only that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_cashback layout, a LinearLayout with a bank icon and two text views for category
 * and percent, to final typed fields. Inflate builds the view, attaches it only when asked, and
 * always returns through bind, which resolves the three children by ID in order and throws naming
 * the first one absent.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class ItemCashbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cashbackBankIcon;

  @NonNull
  public final TextView cashbackCategory;

  @NonNull
  public final TextView cashbackPercent;

  private ItemCashbackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cashbackBankIcon, @NonNull TextView cashbackCategory,
      @NonNull TextView cashbackPercent) {
    this.rootView = rootView;
    this.cashbackBankIcon = cashbackBankIcon;
    this.cashbackCategory = cashbackCategory;
    this.cashbackPercent = cashbackPercent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCashbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCashbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attaching gives the root its layout params from parent and
    // keeps the return value the new root; with attachToParent true a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.item_cashback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCashbackBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cashback_bank_icon;
      // findChildViewById returns null when no view under rootView has this ID; a view of another
      // type fails the assignment with ClassCastException.
      ImageView cashbackBankIcon = ViewBindings.findChildViewById(rootView, id);
      if (cashbackBankIcon == null) {
        break missingId;
      }

      id = R.id.cashback_category;
      TextView cashbackCategory = ViewBindings.findChildViewById(rootView, id);
      if (cashbackCategory == null) {
        break missingId;
      }

      id = R.id.cashback_percent;
      TextView cashbackPercent = ViewBindings.findChildViewById(rootView, id);
      if (cashbackPercent == null) {
        break missingId;
      }

      return new ItemCashbackBinding((LinearLayout) rootView, cashbackBankIcon, cashbackCategory,
          cashbackPercent);
    }
    // getResourceName turns the recorded int into its package:type/entry name so the message says
    // which ID was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

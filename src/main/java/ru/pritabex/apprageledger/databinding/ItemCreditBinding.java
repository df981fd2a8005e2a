/*
 * Binds the item_credit layout, a ConstraintLayout holding a bank icon and five TextViews for
 * payment, rate, remaining, title and type. The inflate overloads create the view against an
 * optional parent, attach it only when asked, and always finish in bind. bind looks up the six
 * children by ID in declaration order and, at the first one not found, throws naming it; otherwise
 * every field is set and stays fixed to that view tree.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class ItemCreditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView creditBankIcon;

  @NonNull
  public final TextView creditPayment;

  @NonNull
  public final TextView creditRate;

  @NonNull
  public final TextView creditRemaining;

  @NonNull
  public final TextView creditTitle;

  @NonNull
  public final TextView creditType;

  private ItemCreditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView creditBankIcon, @NonNull TextView creditPayment,
      @NonNull TextView creditRate, @NonNull TextView creditRemaining,
      @NonNull TextView creditTitle, @NonNull TextView creditType) {
    this.rootView = rootView;
    this.creditBankIcon = creditBankIcon;
    this.creditPayment = creditPayment;
    this.creditRate = creditRate;
    this.creditRemaining = creditRemaining;
    this.creditTitle = creditTitle;
    this.creditType = creditType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCreditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the root take layout params from parent, and makes
    // inflate return the root itself, which bind expects; attaching follows as a separate addView.
    View root = inflater.inflate(R.layout.item_credit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreditBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // id is reassigned before every lookup, so after a break it names the failing view; with
    // credit_rate missing, the message ends in its resource name and credit_remaining,
    // credit_title and credit_type are never searched.
    missingId: {
      id = R.id.credit_bank_icon;
      ImageView creditBankIcon = ViewBindings.findChildViewById(rootView, id);
      if (creditBankIcon == null) {
        break missingId;
      }

      id = R.id.credit_payment;
      TextView creditPayment = ViewBindings.findChildViewById(rootView, id);
      if (creditPayment == null) {
        break missingId;
      }

      id = R.id.credit_rate;
      TextView creditRate = ViewBindings.findChildViewById(rootView, id);
      if (creditRate == null) {
        break missingId;
      }

      id = R.id.credit_remaining;
      TextView creditRemaining = ViewBindings.findChildViewById(rootView, id);
      if (creditRemaining == null) {
        break missingId;
      }

      id = R.id.credit_title;
      TextView creditTitle = ViewBindings.findChildViewById(rootView, id);
      if (creditTitle == null) {
        break missingId;
      }

      id = R.id.credit_type;
      TextView creditType = ViewBindings.findChildViewById(rootView, id);
      if (creditType == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a different root type throws ClassCastException.
      return new ItemCreditBinding((ConstraintLayout) rootView, creditBankIcon, creditPayment,
          creditRate, creditRemaining, creditTitle, creditType);
    }
    // Resolves the int ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_payment layout, a LinearLayout with three TextViews for amount, date and
 * description. The inflate overloads inflate the row, optionally attach it and pass it to bind,
 * which finds each child by ID in turn and throws with the resource name of the first one it
 * cannot find.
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

public final class ItemPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView paymentAmount;

  @NonNull
  public final TextView paymentDate;

  @NonNull
  public final TextView paymentDescription;

  private ItemPaymentBinding(@NonNull LinearLayout rootView, @NonNull TextView paymentAmount,
      @NonNull TextView paymentDate, @NonNull TextView paymentDescription) {
    this.rootView = rootView;
    this.paymentAmount = paymentAmount;
    this.paymentDate = paymentDate;
    this.paymentDescription = paymentDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the row itself for bind while parent still sets its
    // layout params; addView attaches it afterwards only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // A break from any check skips the return and falls through to the throw with id left at the
    // failing lookup, for example payment_description when only that view is missing.
    missingId: {
      id = R.id.payment_amount;
      TextView paymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (paymentAmount == null) {
        break missingId;
      }

      id = R.id.payment_date;
      TextView paymentDate = ViewBindings.findChildViewById(rootView, id);
      if (paymentDate == null) {
        break missingId;
      }

      id = R.id.payment_description;
      TextView paymentDescription = ViewBindings.findChildViewById(rootView, id);
      if (paymentDescription == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws.
      return new ItemPaymentBinding((LinearLayout) rootView, paymentAmount, paymentDate,
          paymentDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

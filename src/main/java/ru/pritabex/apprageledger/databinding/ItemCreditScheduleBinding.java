/*
 * Binds the item_credit_schedule layout, a LinearLayout with five TextViews for balance, date,
 * number, payment and principal. Each inflate overload inflates the row, attaches it only if
 * attachToParent is true and delegates to bind. bind resolves the children one after another by
 * ID, in alphabetical order of their field names, and turns the first missing one into a
 * NullPointerException carrying its resource name.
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

public final class ItemCreditScheduleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView scheduleBalance;

  @NonNull
  public final TextView scheduleDate;

  @NonNull
  public final TextView scheduleNumber;

  @NonNull
  public final TextView schedulePayment;

  @NonNull
  public final TextView schedulePrincipal;

  private ItemCreditScheduleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView scheduleBalance, @NonNull TextView scheduleDate,
      @NonNull TextView scheduleNumber, @NonNull TextView schedulePayment,
      @NonNull TextView schedulePrincipal) {
    this.rootView = rootView;
    this.scheduleBalance = scheduleBalance;
    this.scheduleDate = scheduleDate;
    this.scheduleNumber = scheduleNumber;
    this.schedulePayment = schedulePayment;
    this.schedulePrincipal = schedulePrincipal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreditScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCreditScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the new row rather than parent, so bind gets the layout
    // root; parent only supplies layout params. A true attachToParent with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.item_credit_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreditScheduleBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The block exits either by returning the binding or by break; on break, id holds the ID that
    // failed, for example schedule_number when balance and date were found but number was not.
    missingId: {
      id = R.id.schedule_balance;
      TextView scheduleBalance = ViewBindings.findChildViewById(rootView, id);
      if (scheduleBalance == null) {
        break missingId;
      }

      id = R.id.schedule_date;
      TextView scheduleDate = ViewBindings.findChildViewById(rootView, id);
      if (scheduleDate == null) {
        break missingId;
      }

      id = R.id.schedule_number;
      TextView scheduleNumber = ViewBindings.findChildViewById(rootView, id);
      if (scheduleNumber == null) {
        break missingId;
      }

      id = R.id.schedule_payment;
      TextView schedulePayment = ViewBindings.findChildViewById(rootView, id);
      if (schedulePayment == null) {
        break missingId;
      }

      id = R.id.schedule_principal;
      TextView schedulePrincipal = ViewBindings.findChildViewById(rootView, id);
      if (schedulePrincipal == null) {
        break missingId;
      }

      // Only reached when all five lookups found a view; the cast requires a LinearLayout root.
      return new ItemCreditScheduleBinding((LinearLayout) rootView, scheduleBalance, scheduleDate,
          scheduleNumber, schedulePayment, schedulePrincipal);
    }
    // getResourceName gives the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

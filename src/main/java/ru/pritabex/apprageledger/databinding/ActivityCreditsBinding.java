/*
 * Gives typed access to the views of the activity_credits layout: two buttons, four text views,
 * the creditsList RecyclerView and the LinearLayout root. inflate builds the tree and hands its
 * root to bind. bind looks up seven children and casts the root, and it constructs an instance
 * only when every lookup succeeds. Once built, all fields are final and non-null. A missing child
 * stops binding with an exception that names its resource ID.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

public final class ActivityCreditsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton creditsAdd;

  @NonNull
  public final TextView creditsByType;

  @NonNull
  public final MaterialButton creditsCalc;

  @NonNull
  public final TextView creditsEmpty;

  @NonNull
  public final RecyclerView creditsList;

  @NonNull
  public final LinearLayout creditsRoot;

  @NonNull
  public final TextView creditsTotalDebt;

  @NonNull
  public final TextView creditsTotalPayment;

  /**
   * Private, so bind is the only way in; it stores each reference as given and checks nothing.
   */
  private ActivityCreditsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton creditsAdd,
      @NonNull TextView creditsByType, @NonNull MaterialButton creditsCalc,
      @NonNull TextView creditsEmpty, @NonNull RecyclerView creditsList,
      @NonNull LinearLayout creditsRoot, @NonNull TextView creditsTotalDebt,
      @NonNull TextView creditsTotalPayment) {
    this.rootView = rootView;
    this.creditsAdd = creditsAdd;
    this.creditsByType = creditsByType;
    this.creditsCalc = creditsCalc;
    this.creditsEmpty = creditsEmpty;
    this.creditsList = creditsList;
    this.creditsRoot = creditsRoot;
    this.creditsTotalDebt = creditsTotalDebt;
    this.creditsTotalPayment = creditsTotalPayment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching; the caller adds getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps root as the return value. attachToParent true needs a non-null
    // parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_credits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreditsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    // Each step writes id before its lookup, so a break always leaves id on the view that failed.
    // Control never falls off the end of the block, because the last step returns.
    missingId: {
      id = R.id.credits_add;
      MaterialButton creditsAdd = ViewBindings.findChildViewById(rootView, id);
      if (creditsAdd == null) {
        break missingId;
      }

      id = R.id.credits_by_type;
      TextView creditsByType = ViewBindings.findChildViewById(rootView, id);
      if (creditsByType == null) {
        break missingId;
      }

      id = R.id.credits_calc;
      MaterialButton creditsCalc = ViewBindings.findChildViewById(rootView, id);
      if (creditsCalc == null) {
        break missingId;
      }

      id = R.id.credits_empty;
      TextView creditsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (creditsEmpty == null) {
        break missingId;
      }

      id = R.id.credits_list;
      RecyclerView creditsList = ViewBindings.findChildViewById(rootView, id);
      if (creditsList == null) {
        break missingId;
      }

      // Placed between lookups: a missing view from credits_add through credits_list is reported
      // first. A root that is not a LinearLayout fails here with ClassCastException before the two
      // total views are checked.
      LinearLayout creditsRoot = (LinearLayout) rootView;

      id = R.id.credits_total_debt;
      TextView creditsTotalDebt = ViewBindings.findChildViewById(rootView, id);
      if (creditsTotalDebt == null) {
        break missingId;
      }

      id = R.id.credits_total_payment;
      TextView creditsTotalPayment = ViewBindings.findChildViewById(rootView, id);
      if (creditsTotalPayment == null) {
        break missingId;
      }

      // All seven children were found; creditsRoot and rootView are the same LinearLayout.
      return new ActivityCreditsBinding((LinearLayout) rootView, creditsAdd, creditsByType,
          creditsCalc, creditsEmpty, creditsList, creditsRoot, creditsTotalDebt,
          creditsTotalPayment);
    }
    // Example: if only credits_total_payment is absent, every earlier lookup passes and the
    // message ends with id/credits_total_payment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

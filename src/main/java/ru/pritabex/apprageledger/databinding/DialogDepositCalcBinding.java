/*
 * Collects the deposit calculator dialog's views into typed final fields. There are four text
 * inputs, for principal, rate, term and total, each with its TextInputLayout, plus two TextViews
 * for income and result. inflate builds R.layout.dialog_deposit_calc and hands the root to bind,
 * which resolves all ten ids below that root and only then runs the private constructor. Callers
 * read inputs and write outputs through one object instead of repeated lookups. A layout missing
 * any of the ids causes an exception rather than a binding with null fields.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

/**
 * Final class with a private constructor, so every instance has passed all the lookups in bind.
 */
public final class DialogDepositCalcBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView depositIncome;

  @NonNull
  public final TextInputEditText depositPrincipal;

  @NonNull
  public final TextInputLayout depositPrincipalLayout;

  @NonNull
  public final TextInputEditText depositRate;

  @NonNull
  public final TextInputLayout depositRateLayout;

  @NonNull
  public final TextView depositResult;

  @NonNull
  public final TextInputEditText depositTerm;

  @NonNull
  public final TextInputLayout depositTermLayout;

  /**
   * Unlike depositIncome and depositResult, which are plain TextViews, depositTotal is an edit
   * field and has its own layout field next to it.
   */
  @NonNull
  public final TextInputEditText depositTotal;

  @NonNull
  public final TextInputLayout depositTotalLayout;

  /**
   * Only bind calls this, after checking every argument for null, so no checks are repeated here.
   */
  private DialogDepositCalcBinding(@NonNull ScrollView rootView, @NonNull TextView depositIncome,
      @NonNull TextInputEditText depositPrincipal,
      @NonNull TextInputLayout depositPrincipalLayout, @NonNull TextInputEditText depositRate,
      @NonNull TextInputLayout depositRateLayout, @NonNull TextView depositResult,
      @NonNull TextInputEditText depositTerm, @NonNull TextInputLayout depositTermLayout,
      @NonNull TextInputEditText depositTotal, @NonNull TextInputLayout depositTotalLayout) {
    this.rootView = rootView;
    this.depositIncome = depositIncome;
    this.depositPrincipal = depositPrincipal;
    this.depositPrincipalLayout = depositPrincipalLayout;
    this.depositRate = depositRate;
    this.depositRateLayout = depositRateLayout;
    this.depositResult = depositResult;
    this.depositTerm = depositTerm;
    this.depositTermLayout = depositTermLayout;
    this.depositTotal = depositTotal;
    this.depositTotalLayout = depositTotalLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDepositCalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDepositCalcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the call returns the new root, not parent, and bind gets the right
    // view; parent is used only to give the root its layout params.
    View root = inflater.inflate(R.layout.dialog_deposit_calc, parent, false);
    // When this is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDepositCalcBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported in the exception.
    int id;
    // Ids are checked in name order, deposit_income first and deposit_total_layout last; the first
    // gap found ends the block with id pointing at it.
    missingId: {
      id = R.id.deposit_income;
      TextView depositIncome = ViewBindings.findChildViewById(rootView, id);
      if (depositIncome == null) {
        break missingId;
      }

      id = R.id.deposit_principal;
      TextInputEditText depositPrincipal = ViewBindings.findChildViewById(rootView, id);
      if (depositPrincipal == null) {
        break missingId;
      }

      id = R.id.deposit_principal_layout;
      TextInputLayout depositPrincipalLayout = ViewBindings.findChildViewById(rootView, id);
      if (depositPrincipalLayout == null) {
        break missingId;
      }

      id = R.id.deposit_rate;
      TextInputEditText depositRate = ViewBindings.findChildViewById(rootView, id);
      if (depositRate == null) {
        break missingId;
      }

      id = R.id.deposit_rate_layout;
      TextInputLayout depositRateLayout = ViewBindings.findChildViewById(rootView, id);
      if (depositRateLayout == null) {
        break missingId;
      }

      id = R.id.deposit_result;
      TextView depositResult = ViewBindings.findChildViewById(rootView, id);
      if (depositResult == null) {
        break missingId;
      }

      id = R.id.deposit_term;
      TextInputEditText depositTerm = ViewBindings.findChildViewById(rootView, id);
      if (depositTerm == null) {
        break missingId;
      }

      id = R.id.deposit_term_layout;
      TextInputLayout depositTermLayout = ViewBindings.findChildViewById(rootView, id);
      if (depositTermLayout == null) {
        break missingId;
      }

      id = R.id.deposit_total;
      TextInputEditText depositTotal = ViewBindings.findChildViewById(rootView, id);
      if (depositTotal == null) {
        break missingId;
      }

      id = R.id.deposit_total_layout;
      TextInputLayout depositTotalLayout = ViewBindings.findChildViewById(rootView, id);
      if (depositTotalLayout == null) {
        break missingId;
      }

      // The cast requires a ScrollView root and throws ClassCastException for any other root type.
      return new DialogDepositCalcBinding((ScrollView) rootView, depositIncome, depositPrincipal,
          depositPrincipalLayout, depositRate, depositRateLayout, depositResult, depositTerm,
          depositTermLayout, depositTotal, depositTotalLayout);
    }
    // Resolves the stored id into its resource name for the message; if bind was handed a view
    // from another layout, this names the first expected id that view lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

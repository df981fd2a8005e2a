/*
 * Inflates or wraps the activity_payments layout and exposes its LinearLayout root and fourteen
 * descendant views as typed final fields. These include drop-down inputs, date and search fields,
 * a filters panel with its toggle, a list and an empty-state text. Either inflate overload ends in
 * bind, the sole constructor caller. bind resolves the ids in field order, casting the root
 * partway through, and turns the first absent id into a NullPointerException that carries its
 * resource name. Instances hold only references into the inflated hierarchy and add no state or
 * behaviour of their own.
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

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import ru.pritabex.apprageledger.R;

public final class ActivityPaymentsBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot; paymentsRoot refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and the other MaterialAutoCompleteTextView fields below are each looked up by their own
   * id in bind.
   */
  @NonNull
  public final MaterialAutoCompleteTextView paymentsAccount;

  @NonNull
  public final MaterialAutoCompleteTextView paymentsCategory;

  @NonNull
  public final LinearLayout paymentsCustomDates;

  @NonNull
  public final TextInputEditText paymentsDateFrom;

  @NonNull
  public final TextInputEditText paymentsDateTo;

  @NonNull
  public final TextView paymentsEmpty;

  @NonNull
  public final MaterialAutoCompleteTextView paymentsFilter;

  @NonNull
  public final LinearLayout paymentsFiltersPanel;

  @NonNull
  public final TextView paymentsFiltersToggle;

  @NonNull
  public final RecyclerView paymentsList;

  @NonNull
  public final MaterialAutoCompleteTextView paymentsPeriod;

  @NonNull
  public final MaterialAutoCompleteTextView paymentsRepeat;

  /**
   * Filled from the root view, not from an id lookup, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout paymentsRoot;

  @NonNull
  public final TextInputEditText paymentsSearch;

  @NonNull
  public final MaterialAutoCompleteTextView paymentsType;

  /**
   * Private and check-free: bind is the only caller and passes only views it has already found,
   * with the root passed twice, as rootView and as paymentsRoot.
   */
  private ActivityPaymentsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialAutoCompleteTextView paymentsAccount,
      @NonNull MaterialAutoCompleteTextView paymentsCategory,
      @NonNull LinearLayout paymentsCustomDates, @NonNull TextInputEditText paymentsDateFrom,
      @NonNull TextInputEditText paymentsDateTo, @NonNull TextView paymentsEmpty,
      @NonNull MaterialAutoCompleteTextView paymentsFilter,
      @NonNull LinearLayout paymentsFiltersPanel, @NonNull TextView paymentsFiltersToggle,
      @NonNull RecyclerView paymentsList, @NonNull MaterialAutoCompleteTextView paymentsPeriod,
      @NonNull MaterialAutoCompleteTextView paymentsRepeat, @NonNull LinearLayout paymentsRoot,
      @NonNull TextInputEditText paymentsSearch,
      @NonNull MaterialAutoCompleteTextView paymentsType) {
    this.rootView = rootView;
    this.paymentsAccount = paymentsAccount;
    this.paymentsCategory = paymentsCategory;
    this.paymentsCustomDates = paymentsCustomDates;
    this.paymentsDateFrom = paymentsDateFrom;
    this.paymentsDateTo = paymentsDateTo;
    this.paymentsEmpty = paymentsEmpty;
    this.paymentsFilter = paymentsFilter;
    this.paymentsFiltersPanel = paymentsFiltersPanel;
    this.paymentsFiltersToggle = paymentsFiltersToggle;
    this.paymentsList = paymentsList;
    this.paymentsPeriod = paymentsPeriod;
    this.paymentsRepeat = paymentsRepeat;
    this.paymentsRoot = paymentsRoot;
    this.paymentsSearch = paymentsSearch;
    this.paymentsType = paymentsType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach; the returned binding's root has no parent until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the inflater returns the layout root rather than parent. A
    // non-null parent is still used to build layout params for that root.
    View root = inflater.inflate(R.layout.activity_payments, parent, false);
    // Attaching is done manually; a true flag with a null parent is not supported by this step.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing id throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id assignment precedes its lookup so that a break from this block leaves id pointing at
    // the view that was not found. Lookups stop at the first absence, so only one id is ever
    // reported.
    missingId: {
      id = R.id.payments_account;
      MaterialAutoCompleteTextView paymentsAccount = ViewBindings.findChildViewById(rootView, id);
      if (paymentsAccount == null) {
        break missingId;
      }

      id = R.id.payments_category;
      MaterialAutoCompleteTextView paymentsCategory = ViewBindings.findChildViewById(rootView, id);
      if (paymentsCategory == null) {
        break missingId;
      }

      id = R.id.payments_custom_dates;
      LinearLayout paymentsCustomDates = ViewBindings.findChildViewById(rootView, id);
      if (paymentsCustomDates == null) {
        break missingId;
      }

      id = R.id.payments_date_from;
      TextInputEditText paymentsDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (paymentsDateFrom == null) {
        break missingId;
      }

      id = R.id.payments_date_to;
      TextInputEditText paymentsDateTo = ViewBindings.findChildViewById(rootView, id);
      if (paymentsDateTo == null) {
        break missingId;
      }

      id = R.id.payments_empty;
      TextView paymentsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (paymentsEmpty == null) {
        break missingId;
      }

      id = R.id.payments_filter;
      MaterialAutoCompleteTextView paymentsFilter = ViewBindings.findChildViewById(rootView, id);
      if (paymentsFilter == null) {
        break missingId;
      }

      id = R.id.payments_filters_panel;
      LinearLayout paymentsFiltersPanel = ViewBindings.findChildViewById(rootView, id);
      if (paymentsFiltersPanel == null) {
        break missingId;
      }

      id = R.id.payments_filters_toggle;
      TextView paymentsFiltersToggle = ViewBindings.findChildViewById(rootView, id);
      if (paymentsFiltersToggle == null) {
        break missingId;
      }

      id = R.id.payments_list;
      RecyclerView paymentsList = ViewBindings.findChildViewById(rootView, id);
      if (paymentsList == null) {
        break missingId;
      }

      id = R.id.payments_period;
      MaterialAutoCompleteTextView paymentsPeriod = ViewBindings.findChildViewById(rootView, id);
      if (paymentsPeriod == null) {
        break missingId;
      }

      id = R.id.payments_repeat;
      MaterialAutoCompleteTextView paymentsRepeat = ViewBindings.findChildViewById(rootView, id);
      if (paymentsRepeat == null) {
        break missingId;
      }

      // The cast sits between the twelfth and thirteenth lookups. A root that is not a
      // LinearLayout fails here with ClassCastException only if the twelve lookups above
      // succeeded. If payments_search or payments_type is missing as well, the cast error wins.
      LinearLayout paymentsRoot = (LinearLayout) rootView;

      // Checked after the root cast, so its absence is reported only when the root is a
      // LinearLayout.
      id = R.id.payments_search;
      TextInputEditText paymentsSearch = ViewBindings.findChildViewById(rootView, id);
      if (paymentsSearch == null) {
        break missingId;
      }

      id = R.id.payments_type;
      MaterialAutoCompleteTextView paymentsType = ViewBindings.findChildViewById(rootView, id);
      if (paymentsType == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned a view and the root cast held.
      return new ActivityPaymentsBinding((LinearLayout) rootView, paymentsAccount,
          paymentsCategory, paymentsCustomDates, paymentsDateFrom, paymentsDateTo, paymentsEmpty,
          paymentsFilter, paymentsFiltersPanel, paymentsFiltersToggle, paymentsList, paymentsPeriod,
          paymentsRepeat, paymentsRoot, paymentsSearch, paymentsType);
    }
    // Example: with payments_period missing, the ten lookups before it succeed, id holds
    // R.id.payments_period, and its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the cash flow screen layout, so callers reach its inputs,
 * buttons, switches, list and spinner through fields instead of repeated id lookups. Either
 * inflate overload builds the tree from R.layout.activity_cash_flow and passes its root to bind.
 * bind finds every required child by id and, only when all are present, calls the private
 * constructor. The result is all-or-nothing: a missing view aborts bind with an exception naming
 * that id, and no partly filled instance is ever returned.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.pritabex.apprageledger.R;
import ru.pritabex.apprageledger.custom.CustomSpinner;

/**
 * Instances come only from bind, since the constructor is private. Every field is final and
 * non-null, so the references never change after creation and need no null checks.
 */
public final class ActivityCashFlowBinding implements ViewBinding {
  /**
   * The bound root. bind casts it to ConstraintLayout, so a layout whose top element is another
   * type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText amount;

  @NonNull
  public final Button butDateCashFlow;

  @NonNull
  public final MaterialButton buttonNow;

  @NonNull
  public final MaterialButton buttonPlus7d;

  /**
   * Not looked up by id: bind stores the root itself here, so this field and getRoot() are the
   * same object.
   */
  @NonNull
  public final ConstraintLayout cashFlow;

  @NonNull
  public final ImageView cashFlowCategoryIcon;

  @NonNull
  public final RecyclerView categoriesRecycler;

  @NonNull
  public final Button depositButton;

  @NonNull
  public final EditText description;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final ConstraintLayout groupCashFlow;

  @NonNull
  public final ConstraintLayout groupCategory;

  @NonNull
  public final ImageButton imageCopyCashFlow;

  @NonNull
  public final ImageButton isCompleted;

  @NonNull
  public final ImageButton plusOrMinus;

  @NonNull
  public final ProgressBar progressBarCf;

  @NonNull
  public final EditText quantity;

  @NonNull
  public final SwitchMaterial repeatLimit;

  @NonNull
  public final SwitchMaterial repeatPeriod;

  @NonNull
  public final MaterialButton selectCategoryButton;

  @NonNull
  public final CustomSpinner spinner;

  @NonNull
  public final TextView totalAmount;

  /**
   * Although a Guideline only positions other views, bind still requires it, so deleting it from
   * the layout makes binding fail.
   */
  @NonNull
  public final Guideline verticalLine;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null; rootView
   * and cashFlow arrive as the same object.
   */
  private ActivityCashFlowBinding(@NonNull ConstraintLayout rootView, @NonNull EditText amount,
      @NonNull Button butDateCashFlow, @NonNull MaterialButton buttonNow,
      @NonNull MaterialButton buttonPlus7d, @NonNull ConstraintLayout cashFlow,
      @NonNull ImageView cashFlowCategoryIcon, @NonNull RecyclerView categoriesRecycler,
      @NonNull Button depositButton, @NonNull EditText description, @NonNull TextView endDate,
      @NonNull ConstraintLayout groupCashFlow, @NonNull ConstraintLayout groupCategory,
      @NonNull ImageButton imageCopyCashFlow, @NonNull ImageButton isCompleted,
      @NonNull ImageButton plusOrMinus, @NonNull ProgressBar progressBarCf,
      @NonNull EditText quantity, @NonNull SwitchMaterial repeatLimit,
      @NonNull SwitchMaterial repeatPeriod, @NonNull MaterialButton selectCategoryButton,
      @NonNull CustomSpinner spinner, @NonNull TextView totalAmount,
      @NonNull Guideline verticalLine) {
    this.rootView = rootView;
    this.amount = amount;
    this.butDateCashFlow = butDateCashFlow;
    this.buttonNow = buttonNow;
    this.buttonPlus7d = buttonPlus7d;
    this.cashFlow = cashFlow;
    this.cashFlowCategoryIcon = cashFlowCategoryIcon;
    this.categoriesRecycler = categoriesRecycler;
    this.depositButton = depositButton;
    this.description = description;
    this.endDate = endDate;
    this.groupCashFlow = groupCashFlow;
    this.groupCategory = groupCategory;
    this.imageCopyCashFlow = imageCopyCashFlow;
    this.isCompleted = isCompleted;
    this.plusOrMinus = plusOrMinus;
    this.progressBarCf = progressBarCf;
    this.quantity = quantity;
    this.repeatLimit = repeatLimit;
    this.repeatPeriod = repeatPeriod;
    this.selectCategoryButton = selectCategoryButton;
    this.spinner = spinner;
    this.totalAmount = totalAmount;
    this.verticalLine = verticalLine;
  }

  /**
   * Narrows the View-returning getRoot of ViewBinding to ConstraintLayout, a legal covariant
   * override.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCashFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters for, so the
    // root's layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCashFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a non-null parent only supplies layout parameters;
    // attaching is done explicitly below.
    View root = inflater.inflate(R.layout.activity_cash_flow, parent, false);
    if (attachToParent) {
      // Requires a non-null parent: attachToParent true with a null parent throws
      // NullPointerException at addView.
      parent.addView(root);
    }
    // bind runs after the attach, so if a view is missing, the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Can also be called on a tree inflated elsewhere; rootView must be this layout's top-level
   * ConstraintLayout.
   */
  @NonNull
  public static ActivityCashFlowBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is then reported.
    int id;
    // Example: if amount and but_date_cash_flow resolve but button_now does not, id still equals
    // R.id.button_now when control reaches the throw.
    missingId: {
      id = R.id.amount;
      // findChildViewById searches the children of rootView, not rootView itself. It casts what it
      // finds to the declared type, so a view with this id but another class fails here with
      // ClassCastException rather than yielding null.
      EditText amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.but_date_cash_flow;
      Button butDateCashFlow = ViewBindings.findChildViewById(rootView, id);
      if (butDateCashFlow == null) {
        break missingId;
      }

      id = R.id.button_now;
      MaterialButton buttonNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonNow == null) {
        break missingId;
      }

      id = R.id.button_plus_7d;
      MaterialButton buttonPlus7d = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlus7d == null) {
        break missingId;
      }

      // The root is taken by a cast rather than a lookup, because a child search would not return
      // rootView itself.
      ConstraintLayout cashFlow = (ConstraintLayout) rootView;

      id = R.id.cash_flow_category_icon;
      ImageView cashFlowCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (cashFlowCategoryIcon == null) {
        break missingId;
      }

      id = R.id.categories_recycler;
      RecyclerView categoriesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecycler == null) {
        break missingId;
      }

      id = R.id.deposit_button;
      Button depositButton = ViewBindings.findChildViewById(rootView, id);
      if (depositButton == null) {
        break missingId;
      }

      id = R.id.description;
      EditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.end_date;
      TextView endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.group_cash_flow;
      ConstraintLayout groupCashFlow = ViewBindings.findChildViewById(rootView, id);
      if (groupCashFlow == null) {
        break missingId;
      }

      id = R.id.group_category;
      ConstraintLayout groupCategory = ViewBindings.findChildViewById(rootView, id);
      if (groupCategory == null) {
        break missingId;
      }

      id = R.id.image_copy_cash_flow;
      ImageButton imageCopyCashFlow = ViewBindings.findChildViewById(rootView, id);
      if (imageCopyCashFlow == null) {
        break missingId;
      }

      id = R.id.is_completed;
      ImageButton isCompleted = ViewBindings.findChildViewById(rootView, id);
      if (isCompleted == null) {
        break missingId;
      }

      id = R.id.plus_or_minus;
      ImageButton plusOrMinus = ViewBindings.findChildViewById(rootView, id);
      if (plusOrMinus == null) {
        break missingId;
      }

      id = R.id.progress_bar_cf;
      ProgressBar progressBarCf = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCf == null) {
        break missingId;
      }

      id = R.id.quantity;
      EditText quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.repeat_limit;
      SwitchMaterial repeatLimit = ViewBindings.findChildViewById(rootView, id);
      if (repeatLimit == null) {
        break missingId;
      }

      id = R.id.repeat_period;
      SwitchMaterial repeatPeriod = ViewBindings.findChildViewById(rootView, id);
      if (repeatPeriod == null) {
        break missingId;
      }

      id = R.id.select_category_button;
      MaterialButton selectCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (selectCategoryButton == null) {
        break missingId;
      }

      id = R.id.spinner;
      CustomSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.total_amount;
      TextView totalAmount = ViewBindings.findChildViewById(rootView, id);
      if (totalAmount == null) {
        break missingId;
      }

      id = R.id.vertical_line;
      Guideline verticalLine = ViewBindings.findChildViewById(rootView, id);
      if (verticalLine == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. Argument order must match the constructor
      // exactly: neighbours such as buttonNow and buttonPlus7d share a type, so a swap would still
      // compile but bind the wrong views.
      return new ActivityCashFlowBinding((ConstraintLayout) rootView, amount, butDateCashFlow,
          buttonNow, buttonPlus7d, cashFlow, cashFlowCategoryIcon, categoriesRecycler,
          depositButton, description, endDate, groupCashFlow, groupCategory, imageCopyCashFlow,
          isCompleted, plusOrMinus, progressBarCf, quantity, repeatLimit, repeatPeriod,
          selectCategoryButton, spinner, totalAmount, verticalLine);
    }
    // getResourceName gives the full package:type/entry form, so the message names the exact entry
    // that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

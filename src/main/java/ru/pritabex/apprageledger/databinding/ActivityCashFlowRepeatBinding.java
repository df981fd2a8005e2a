/*
 * Binds the views of the layout for repeated cash flow entries: amount, date and description
 * inputs, edit and delete buttons, and two remaining-value labels. An inflate overload creates the
 * tree from R.layout.activity_cash_flow_repeat, and bind resolves every required child before the
 * private constructor stores them. If any id is absent, bind throws and no binding is built, so
 * code holding an instance can use every field directly.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and each field is fixed
 * once set.
 */
public final class ActivityCashFlowRepeatBinding implements ViewBinding {
  /**
   * Must be a ConstraintLayout; bind casts the root to this type without a check.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText amountRepeat;

  @NonNull
  public final Button butDateCashFlowRepeat;

  @NonNull
  public final ImageView cashFlowCategoryIconRepeat;

  /**
   * Filled with the root view itself rather than a looked-up child, so it is identical to
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout cashFlowRepeat;

  @NonNull
  public final Button deleteAll;

  @NonNull
  public final Button deleteFromDate;

  @NonNull
  public final Button depositButtonRepeat;

  @NonNull
  public final EditText descriptionRepeat;

  @NonNull
  public final Button editAll;

  @NonNull
  public final Button editFromDate;

  /**
   * Looked up among the root's children as a LinearLayout; a different class under this id fails
   * the cast inside bind.
   */
  @NonNull
  public final LinearLayout groupCashFlowRepeat;

  @NonNull
  public final LinearLayout groupOptionsRepeat;

  @NonNull
  public final ImageButton plusOrMinusRepeat;

  @NonNull
  public final TextView remainsAmount;

  @NonNull
  public final TextView remainsCount;

  /**
   * Receives rootView and cashFlowRepeat as the same object. All non-null guarantees come from
   * bind's checks, not from this constructor.
   */
  private ActivityCashFlowRepeatBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText amountRepeat, @NonNull Button butDateCashFlowRepeat,
      @NonNull ImageView cashFlowCategoryIconRepeat, @NonNull ConstraintLayout cashFlowRepeat,
      @NonNull Button deleteAll, @NonNull Button deleteFromDate,
      @NonNull Button depositButtonRepeat, @NonNull EditText descriptionRepeat,
      @NonNull Button editAll, @NonNull Button editFromDate,
      @NonNull LinearLayout groupCashFlowRepeat, @NonNull LinearLayout groupOptionsRepeat,
      @NonNull ImageButton plusOrMinusRepeat, @NonNull TextView remainsAmount,
      @NonNull TextView remainsCount) {
    this.rootView = rootView;
    this.amountRepeat = amountRepeat;
    this.butDateCashFlowRepeat = butDateCashFlowRepeat;
    this.cashFlowCategoryIconRepeat = cashFlowCategoryIconRepeat;
    this.cashFlowRepeat = cashFlowRepeat;
    this.deleteAll = deleteAll;
    this.deleteFromDate = deleteFromDate;
    this.depositButtonRepeat = depositButtonRepeat;
    this.descriptionRepeat = descriptionRepeat;
    this.editAll = editAll;
    this.editFromDate = editFromDate;
    this.groupCashFlowRepeat = groupCashFlowRepeat;
    this.groupOptionsRepeat = groupOptionsRepeat;
    this.plusOrMinusRepeat = plusOrMinusRepeat;
    this.remainsAmount = remainsAmount;
    this.remainsCount = remainsCount;
  }

  /**
   * Returns the ConstraintLayout type directly, so callers need no cast to use layout-specific
   * methods.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCashFlowRepeatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout parameters from its XML
    // layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCashFlowRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; a non-null parent is used only to build the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.activity_cash_flow_repeat, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a failure here leaves the root already inside
    // parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, provided its root is this layout's ConstraintLayout.
   */
  @NonNull
  public static ActivityCashFlowRepeatBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is then reported.
    int id;
    // Each assignment to id comes before its lookup, so after a break id holds the first
    // unresolved view. For example, a missing delete_all with everything before it present leaves
    // R.id.delete_all.
    missingId: {
      id = R.id.amount_repeat;
      // Searches below rootView only, and the generic result is cast to the declared type, so an
      // id mapped to the wrong widget class throws ClassCastException at this assignment.
      EditText amountRepeat = ViewBindings.findChildViewById(rootView, id);
      if (amountRepeat == null) {
        break missingId;
      }

      id = R.id.but_date_cash_flow_repeat;
      Button butDateCashFlowRepeat = ViewBindings.findChildViewById(rootView, id);
      if (butDateCashFlowRepeat == null) {
        break missingId;
      }

      id = R.id.cash_flow_category_icon_repeat;
      ImageView cashFlowCategoryIconRepeat = ViewBindings.findChildViewById(rootView, id);
      if (cashFlowCategoryIconRepeat == null) {
        break missingId;
      }

      // A child search cannot return the root, so the root is reused by cast instead.
      ConstraintLayout cashFlowRepeat = (ConstraintLayout) rootView;

      id = R.id.delete_all;
      Button deleteAll = ViewBindings.findChildViewById(rootView, id);
      if (deleteAll == null) {
        break missingId;
      }

      id = R.id.delete_from_date;
      Button deleteFromDate = ViewBindings.findChildViewById(rootView, id);
      if (deleteFromDate == null) {
        break missingId;
      }

      id = R.id.deposit_button_repeat;
      Button depositButtonRepeat = ViewBindings.findChildViewById(rootView, id);
      if (depositButtonRepeat == null) {
        break missingId;
      }

      id = R.id.description_repeat;
      EditText descriptionRepeat = ViewBindings.findChildViewById(rootView, id);
      if (descriptionRepeat == null) {
        break missingId;
      }

      id = R.id.edit_all;
      Button editAll = ViewBindings.findChildViewById(rootView, id);
      if (editAll == null) {
        break missingId;
      }

      id = R.id.edit_from_date;
      Button editFromDate = ViewBindings.findChildViewById(rootView, id);
      if (editFromDate == null) {
        break missingId;
      }

      id = R.id.group_cash_flow_repeat;
      LinearLayout groupCashFlowRepeat = ViewBindings.findChildViewById(rootView, id);
      if (groupCashFlowRepeat == null) {
        break missingId;
      }

      id = R.id.group_options_repeat;
      LinearLayout groupOptionsRepeat = ViewBindings.findChildViewById(rootView, id);
      if (groupOptionsRepeat == null) {
        break missingId;
      }

      id = R.id.plus_or_minus_repeat;
      ImageButton plusOrMinusRepeat = ViewBindings.findChildViewById(rootView, id);
      if (plusOrMinusRepeat == null) {
        break missingId;
      }

      id = R.id.remains_amount;
      TextView remainsAmount = ViewBindings.findChildViewById(rootView, id);
      if (remainsAmount == null) {
        break missingId;
      }

      id = R.id.remains_count;
      TextView remainsCount = ViewBindings.findChildViewById(rootView, id);
      if (remainsCount == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. The four Buttons deleteAll,
      // deleteFromDate, editAll and editFromDate have the same type, so their order against the
      // constructor must be kept by hand.
      return new ActivityCashFlowRepeatBinding((ConstraintLayout) rootView, amountRepeat,
          butDateCashFlowRepeat, cashFlowCategoryIconRepeat, cashFlowRepeat, deleteAll,
          deleteFromDate, depositButtonRepeat, descriptionRepeat, editAll, editFromDate,
          groupCashFlowRepeat, groupOptionsRepeat, plusOrMinusRepeat, remainsAmount, remainsCount);
    }
    // The resource name of the failing id makes the error point at the exact missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast instead of returning a partly bound object, keeping the @NonNull contract of
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

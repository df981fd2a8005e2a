/*
 * Binds the activity_transfer layout, whose root is a ScrollView, to 27 typed child references
 * plus that root. Either inflate overload builds the tree and ends in bind, which resolves every
 * child by id in the order of the field list and hands them all to the private constructor. The
 * form splits into parallel From and To groups, each with a field container, icon, label,
 * CustomSpinner and value text, plus amount, count, description, date, repeat and period inputs
 * and several action buttons. Every reference is required: the first id that cannot be found
 * aborts with a NullPointerException naming it, and no partial binding is returned.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.pritabex.apprageledger.R;
import ru.pritabex.apprageledger.custom.CustomSpinner;

/**
 * Instances are immutable after construction; all public view fields are final and non-null once
 * bind returns.
 */
public final class ActivityTransferBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText transferAmount;

  @NonNull
  public final ImageButton transferBack;

  @NonNull
  public final EditText transferCount;

  @NonNull
  public final SwitchMaterial transferCountCheck;

  @NonNull
  public final Button transferDate;

  @NonNull
  public final MaterialButton transferDeleteAll;

  @NonNull
  public final MaterialButton transferDeleteFrom;

  @NonNull
  public final EditText transferDescription;

  @NonNull
  public final MaterialButton transferEditAll;

  @NonNull
  public final MaterialButton transferEditFrom;

  @NonNull
  public final TextView transferEndDate;

  @NonNull
  public final LinearLayout transferFromField;

  @NonNull
  public final ImageView transferFromIcon;

  @NonNull
  public final TextView transferFromLabel;

  @NonNull
  public final CustomSpinner transferFromSpinner;

  @NonNull
  public final TextView transferFromValue;

  @NonNull
  public final CustomSpinner transferPeriod;

  @NonNull
  public final SwitchMaterial transferRepeatCheck;

  /**
   * Same object as the private rootView, exposed under a field name; it is taken from the root
   * cast in bind, not from an id lookup.
   */
  @NonNull
  public final ScrollView transferRoot;

  @NonNull
  public final MaterialButton transferSave;

  @NonNull
  public final LinearLayout transferToField;

  @NonNull
  public final ImageView transferToIcon;

  @NonNull
  public final TextView transferToLabel;

  @NonNull
  public final CustomSpinner transferToSpinner;

  @NonNull
  public final TextView transferToValue;

  @NonNull
  public final TextView transferTotalAmount;

  /**
   * A Guideline is a View subclass, so it is resolved by id like any other child and must be
   * present in the layout even though it draws nothing.
   */
  @NonNull
  public final Guideline transferVerticalLine;

  /**
   * Takes the root and the 27 children strictly in field-list order; many parameters share a type
   * (eight TextViews, five MaterialButtons, three EditTexts, three CustomSpinners), so swapping
   * two of them would still compile and only show up as the wrong view being driven at runtime.
   */
  private ActivityTransferBinding(@NonNull ScrollView rootView, @NonNull EditText transferAmount,
      @NonNull ImageButton transferBack, @NonNull EditText transferCount,
      @NonNull SwitchMaterial transferCountCheck, @NonNull Button transferDate,
      @NonNull MaterialButton transferDeleteAll, @NonNull MaterialButton transferDeleteFrom,
      @NonNull EditText transferDescription, @NonNull MaterialButton transferEditAll,
      @NonNull MaterialButton transferEditFrom, @NonNull TextView transferEndDate,
      @NonNull LinearLayout transferFromField, @NonNull ImageView transferFromIcon,
      @NonNull TextView transferFromLabel, @NonNull CustomSpinner transferFromSpinner,
      @NonNull TextView transferFromValue, @NonNull CustomSpinner transferPeriod,
      @NonNull SwitchMaterial transferRepeatCheck, @NonNull ScrollView transferRoot,
      @NonNull MaterialButton transferSave, @NonNull LinearLayout transferToField,
      @NonNull ImageView transferToIcon, @NonNull TextView transferToLabel,
      @NonNull CustomSpinner transferToSpinner, @NonNull TextView transferToValue,
      @NonNull TextView transferTotalAmount, @NonNull Guideline transferVerticalLine) {
    this.rootView = rootView;
    this.transferAmount = transferAmount;
    this.transferBack = transferBack;
    this.transferCount = transferCount;
    this.transferCountCheck = transferCountCheck;
    this.transferDate = transferDate;
    this.transferDeleteAll = transferDeleteAll;
    this.transferDeleteFrom = transferDeleteFrom;
    this.transferDescription = transferDescription;
    this.transferEditAll = transferEditAll;
    this.transferEditFrom = transferEditFrom;
    this.transferEndDate = transferEndDate;
    this.transferFromField = transferFromField;
    this.transferFromIcon = transferFromIcon;
    this.transferFromLabel = transferFromLabel;
    this.transferFromSpinner = transferFromSpinner;
    this.transferFromValue = transferFromValue;
    this.transferPeriod = transferPeriod;
    this.transferRepeatCheck = transferRepeatCheck;
    this.transferRoot = transferRoot;
    this.transferSave = transferSave;
    this.transferToField = transferToField;
    this.transferToIcon = transferToIcon;
    this.transferToLabel = transferToLabel;
    this.transferToSpinner = transferToSpinner;
    this.transferToValue = transferToValue;
    this.transferTotalAmount = transferTotalAmount;
    this.transferVerticalLine = transferVerticalLine;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attach stays false here and addView below does
    // the attaching, so passing attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.activity_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransferBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.transfer_amount;
      // findChildViewById searches beneath rootView and the result is cast to the declared type; a
      // view of another class under this id causes ClassCastException, not the missing-id path.
      EditText transferAmount = ViewBindings.findChildViewById(rootView, id);
      if (transferAmount == null) {
        break missingId;
      }

      id = R.id.transfer_back;
      ImageButton transferBack = ViewBindings.findChildViewById(rootView, id);
      if (transferBack == null) {
        break missingId;
      }

      id = R.id.transfer_count;
      EditText transferCount = ViewBindings.findChildViewById(rootView, id);
      if (transferCount == null) {
        break missingId;
      }

      id = R.id.transfer_count_check;
      SwitchMaterial transferCountCheck = ViewBindings.findChildViewById(rootView, id);
      if (transferCountCheck == null) {
        break missingId;
      }

      id = R.id.transfer_date;
      Button transferDate = ViewBindings.findChildViewById(rootView, id);
      if (transferDate == null) {
        break missingId;
      }

      id = R.id.transfer_delete_all;
      MaterialButton transferDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (transferDeleteAll == null) {
        break missingId;
      }

      id = R.id.transfer_delete_from;
      MaterialButton transferDeleteFrom = ViewBindings.findChildViewById(rootView, id);
      if (transferDeleteFrom == null) {
        break missingId;
      }

      id = R.id.transfer_description;
      EditText transferDescription = ViewBindings.findChildViewById(rootView, id);
      if (transferDescription == null) {
        break missingId;
      }

      id = R.id.transfer_edit_all;
      MaterialButton transferEditAll = ViewBindings.findChildViewById(rootView, id);
      if (transferEditAll == null) {
        break missingId;
      }

      id = R.id.transfer_edit_from;
      MaterialButton transferEditFrom = ViewBindings.findChildViewById(rootView, id);
      if (transferEditFrom == null) {
        break missingId;
      }

      id = R.id.transfer_end_date;
      TextView transferEndDate = ViewBindings.findChildViewById(rootView, id);
      if (transferEndDate == null) {
        break missingId;
      }

      // The From group is checked in full before any To view, so a layout missing both
      // transfer_from_icon and transfer_to_icon reports only transfer_from_icon.
      id = R.id.transfer_from_field;
      LinearLayout transferFromField = ViewBindings.findChildViewById(rootView, id);
      if (transferFromField == null) {
        break missingId;
      }

      id = R.id.transfer_from_icon;
      ImageView transferFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (transferFromIcon == null) {
        break missingId;
      }

      id = R.id.transfer_from_label;
      TextView transferFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (transferFromLabel == null) {
        break missingId;
      }

      id = R.id.transfer_from_spinner;
      CustomSpinner transferFromSpinner = ViewBindings.findChildViewById(rootView, id);
      if (transferFromSpinner == null) {
        break missingId;
      }

      id = R.id.transfer_from_value;
      TextView transferFromValue = ViewBindings.findChildViewById(rootView, id);
      if (transferFromValue == null) {
        break missingId;
      }

      // transfer_period is resolved here as a CustomSpinner, not a plain Spinner, so the layout
      // must declare that exact class for this id.
      id = R.id.transfer_period;
      CustomSpinner transferPeriod = ViewBindings.findChildViewById(rootView, id);
      if (transferPeriod == null) {
        break missingId;
      }

      id = R.id.transfer_repeat_check;
      SwitchMaterial transferRepeatCheck = ViewBindings.findChildViewById(rootView, id);
      if (transferRepeatCheck == null) {
        break missingId;
      }

      // This cast sits after eighteen lookups, so a missing child among the first eighteen is
      // reported before a non-ScrollView root would throw ClassCastException.
      ScrollView transferRoot = (ScrollView) rootView;

      id = R.id.transfer_save;
      MaterialButton transferSave = ViewBindings.findChildViewById(rootView, id);
      if (transferSave == null) {
        break missingId;
      }

      id = R.id.transfer_to_field;
      LinearLayout transferToField = ViewBindings.findChildViewById(rootView, id);
      if (transferToField == null) {
        break missingId;
      }

      id = R.id.transfer_to_icon;
      ImageView transferToIcon = ViewBindings.findChildViewById(rootView, id);
      if (transferToIcon == null) {
        break missingId;
      }

      id = R.id.transfer_to_label;
      TextView transferToLabel = ViewBindings.findChildViewById(rootView, id);
      if (transferToLabel == null) {
        break missingId;
      }

      id = R.id.transfer_to_spinner;
      CustomSpinner transferToSpinner = ViewBindings.findChildViewById(rootView, id);
      if (transferToSpinner == null) {
        break missingId;
      }

      id = R.id.transfer_to_value;
      TextView transferToValue = ViewBindings.findChildViewById(rootView, id);
      if (transferToValue == null) {
        break missingId;
      }

      id = R.id.transfer_total_amount;
      TextView transferTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (transferTotalAmount == null) {
        break missingId;
      }

      // This is the last check; reaching the constructor means all 27 ids resolved to views of the
      // declared types.
      id = R.id.transfer_vertical_line;
      Guideline transferVerticalLine = ViewBindings.findChildViewById(rootView, id);
      if (transferVerticalLine == null) {
        break missingId;
      }

      // rootView is cast again here; it is the same ScrollView already held in transferRoot, so
      // getRoot() and transferRoot return one object.
      return new ActivityTransferBinding((ScrollView) rootView, transferAmount, transferBack,
          transferCount, transferCountCheck, transferDate, transferDeleteAll, transferDeleteFrom,
          transferDescription, transferEditAll, transferEditFrom, transferEndDate, transferFromField,
          transferFromIcon, transferFromLabel, transferFromSpinner, transferFromValue,
          transferPeriod, transferRepeatCheck, transferRoot, transferSave, transferToField,
          transferToIcon, transferToLabel, transferToSpinner, transferToValue, transferTotalAmount,
          transferVerticalLine);
    }
    // The reported name takes the "package:type/entry" form; for instance, a layout lacking only
    // transfer_save yields a message ending in ":id/transfer_save".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

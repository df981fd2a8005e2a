/*
 * Gathers the views of the credit edit dialog layout into one object, with a typed, non-null field
 * for each view. Callers reach the bank row, the date buttons, the notification switch and the
 * text inputs with their layouts without looking anything up themselves. inflate builds the view
 * tree from R.layout.dialog_credit_edit and hands its root to bind. bind finds each id below that
 * root in a fixed order and calls the private constructor only when every one is present. The
 * fields are final and set once, so an instance always matches the tree it was bound from, and a
 * tree lacking any required id makes bind throw instead of returning a partial binding.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * that is what guarantees none of the public fields is null.
 */
public final class DialogCreditEditBinding implements ViewBinding {
  /**
   * Root of the inflated tree, held privately and handed out through getRoot so callers can place
   * the whole layout where they need it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView creditEditBankIcon;

  @NonNull
  public final LinearLayout creditEditBankRow;

  @NonNull
  public final MaterialButton creditEditFirstDate;

  @NonNull
  public final MaterialButton creditEditIssueDate;

  @NonNull
  public final SwitchMaterial creditEditNotify;

  @NonNull
  public final TextInputEditText creditEditNotifyDays;

  @NonNull
  public final TextInputEditText creditEditNotifyHour;

  @NonNull
  public final TextView creditEditOverpay;

  @NonNull
  public final TextInputEditText creditEditPayment;

  /**
   * Bound as its own field next to creditEditPayment, so code can reach the TextInputLayout itself
   * as well as the edit text; the same pairing holds for principal, rate, term and type.
   */
  @NonNull
  public final TextInputLayout creditEditPaymentLayout;

  @NonNull
  public final TextInputEditText creditEditPrincipal;

  @NonNull
  public final TextInputLayout creditEditPrincipalLayout;

  @NonNull
  public final TextInputEditText creditEditRate;

  @NonNull
  public final TextInputLayout creditEditRateLayout;

  @NonNull
  public final TextView creditEditResult;

  @NonNull
  public final TextInputEditText creditEditTerm;

  @NonNull
  public final TextInputLayout creditEditTermLayout;

  @NonNull
  public final TextInputEditText creditEditTitle;

  /**
   * Typed as MaterialAutoCompleteTextView rather than a plain edit text, so callers get the
   * auto-complete API on it without a cast.
   */
  @NonNull
  public final MaterialAutoCompleteTextView creditEditType;

  @NonNull
  public final TextInputLayout creditEditTypeLayout;

  /**
   * Stores each view as given without checks; bind is the only caller and has already rejected
   * every null before getting here.
   */
  private DialogCreditEditBinding(@NonNull ScrollView rootView,
      @NonNull ImageView creditEditBankIcon, @NonNull LinearLayout creditEditBankRow,
      @NonNull MaterialButton creditEditFirstDate, @NonNull MaterialButton creditEditIssueDate,
      @NonNull SwitchMaterial creditEditNotify, @NonNull TextInputEditText creditEditNotifyDays,
      @NonNull TextInputEditText creditEditNotifyHour, @NonNull TextView creditEditOverpay,
      @NonNull TextInputEditText creditEditPayment,
      @NonNull TextInputLayout creditEditPaymentLayout,
      @NonNull TextInputEditText creditEditPrincipal,
      @NonNull TextInputLayout creditEditPrincipalLayout,
      @NonNull TextInputEditText creditEditRate, @NonNull TextInputLayout creditEditRateLayout,
      @NonNull TextView creditEditResult, @NonNull TextInputEditText creditEditTerm,
      @NonNull TextInputLayout creditEditTermLayout,
      @NonNull TextInputEditText creditEditTitle,
      @NonNull MaterialAutoCompleteTextView creditEditType,
      @NonNull TextInputLayout creditEditTypeLayout) {
    this.rootView = rootView;
    this.creditEditBankIcon = creditEditBankIcon;
    this.creditEditBankRow = creditEditBankRow;
    this.creditEditFirstDate = creditEditFirstDate;
    this.creditEditIssueDate = creditEditIssueDate;
    this.creditEditNotify = creditEditNotify;
    this.creditEditNotifyDays = creditEditNotifyDays;
    this.creditEditNotifyHour = creditEditNotifyHour;
    this.creditEditOverpay = creditEditOverpay;
    this.creditEditPayment = creditEditPayment;
    this.creditEditPaymentLayout = creditEditPaymentLayout;
    this.creditEditPrincipal = creditEditPrincipal;
    this.creditEditPrincipalLayout = creditEditPrincipalLayout;
    this.creditEditRate = creditEditRate;
    this.creditEditRateLayout = creditEditRateLayout;
    this.creditEditResult = creditEditResult;
    this.creditEditTerm = creditEditTerm;
    this.creditEditTermLayout = creditEditTermLayout;
    this.creditEditTitle = creditEditTitle;
    this.creditEditType = creditEditType;
    this.creditEditTypeLayout = creditEditTypeLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the root is inflated without parent layout params and left
   * detached for the caller to add wherever it chooses.
   */
  @NonNull
  public static DialogCreditEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because addView is called on parent
   * directly with no check.
   */
  @NonNull
  public static DialogCreditEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when attaching is wanted, so that inflate returns the new root
    // itself rather than parent, which is the view bind needs; parent still supplies layout params
    // for the root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_credit_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind may still throw if the layout lacks an expected id, and by then the root may already
    // have been added to parent.
    return bind(root);
  }

  /**
   * Checks ids in declaration order, from credit_edit_bank_icon to credit_edit_type_layout, and
   * stops at the first one not found. If both credit_edit_notify and credit_edit_title are absent,
   * for example, the message names credit_edit_notify, since it is looked up earlier.
   */
  @NonNull
  public static DialogCreditEditBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported in the exception.
    int id;
    // The block ends normally only through the return at its end; leaving it by break keeps id
    // holding the missing view's id for the code that follows.
    missingId: {
      id = R.id.credit_edit_bank_icon;
      ImageView creditEditBankIcon = ViewBindings.findChildViewById(rootView, id);
      if (creditEditBankIcon == null) {
        break missingId;
      }

      id = R.id.credit_edit_bank_row;
      LinearLayout creditEditBankRow = ViewBindings.findChildViewById(rootView, id);
      if (creditEditBankRow == null) {
        break missingId;
      }

      id = R.id.credit_edit_first_date;
      MaterialButton creditEditFirstDate = ViewBindings.findChildViewById(rootView, id);
      if (creditEditFirstDate == null) {
        break missingId;
      }

      id = R.id.credit_edit_issue_date;
      MaterialButton creditEditIssueDate = ViewBindings.findChildViewById(rootView, id);
      if (creditEditIssueDate == null) {
        break missingId;
      }

      id = R.id.credit_edit_notify;
      SwitchMaterial creditEditNotify = ViewBindings.findChildViewById(rootView, id);
      if (creditEditNotify == null) {
        break missingId;
      }

      id = R.id.credit_edit_notify_days;
      TextInputEditText creditEditNotifyDays = ViewBindings.findChildViewById(rootView, id);
      if (creditEditNotifyDays == null) {
        break missingId;
      }

      id = R.id.credit_edit_notify_hour;
      TextInputEditText creditEditNotifyHour = ViewBindings.findChildViewById(rootView, id);
      if (creditEditNotifyHour == null) {
        break missingId;
      }

      id = R.id.credit_edit_overpay;
      TextView creditEditOverpay = ViewBindings.findChildViewById(rootView, id);
      if (creditEditOverpay == null) {
        break missingId;
      }

      id = R.id.credit_edit_payment;
      TextInputEditText creditEditPayment = ViewBindings.findChildViewById(rootView, id);
      if (creditEditPayment == null) {
        break missingId;
      }

      id = R.id.credit_edit_payment_layout;
      TextInputLayout creditEditPaymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditEditPaymentLayout == null) {
        break missingId;
      }

      id = R.id.credit_edit_principal;
      TextInputEditText creditEditPrincipal = ViewBindings.findChildViewById(rootView, id);
      if (creditEditPrincipal == null) {
        break missingId;
      }

      id = R.id.credit_edit_principal_layout;
      TextInputLayout creditEditPrincipalLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditEditPrincipalLayout == null) {
        break missingId;
      }

      id = R.id.credit_edit_rate;
      TextInputEditText creditEditRate = ViewBindings.findChildViewById(rootView, id);
      if (creditEditRate == null) {
        break missingId;
      }

      id = R.id.credit_edit_rate_layout;
      TextInputLayout creditEditRateLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditEditRateLayout == null) {
        break missingId;
      }

      id = R.id.credit_edit_result;
      TextView creditEditResult = ViewBindings.findChildViewById(rootView, id);
      if (creditEditResult == null) {
        break missingId;
      }

      id = R.id.credit_edit_term;
      TextInputEditText creditEditTerm = ViewBindings.findChildViewById(rootView, id);
      if (creditEditTerm == null) {
        break missingId;
      }

      id = R.id.credit_edit_term_layout;
      TextInputLayout creditEditTermLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditEditTermLayout == null) {
        break missingId;
      }

      id = R.id.credit_edit_title;
      TextInputEditText creditEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (creditEditTitle == null) {
        break missingId;
      }

      id = R.id.credit_edit_type;
      MaterialAutoCompleteTextView creditEditType = ViewBindings.findChildViewById(rootView, id);
      if (creditEditType == null) {
        break missingId;
      }

      id = R.id.credit_edit_type_layout;
      TextInputLayout creditEditTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditEditTypeLayout == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; any other root type fails here with
      // ClassCastException, not with the missing view message.
      return new DialogCreditEditBinding((ScrollView) rootView, creditEditBankIcon, creditEditBankRow,
          creditEditFirstDate, creditEditIssueDate, creditEditNotify, creditEditNotifyDays,
          creditEditNotifyHour, creditEditOverpay, creditEditPayment, creditEditPaymentLayout,
          creditEditPrincipal, creditEditPrincipalLayout, creditEditRate, creditEditRateLayout,
          creditEditResult, creditEditTerm, creditEditTermLayout, creditEditTitle, creditEditType,
          creditEditTypeLayout);
    }
    // Turns the numeric id into its full resource name of package, type and entry, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is used to signal that a required field would otherwise have been null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

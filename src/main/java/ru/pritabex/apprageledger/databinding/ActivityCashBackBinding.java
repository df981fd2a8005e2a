/*
 * Binds the cash back screen: an add button, an empty-state text, the list of entries, and a
 * notification card with a reminder switch and a reminder time text, all under a LinearLayout
 * root. inflate builds the view tree from the layout and forwards it to bind. bind resolves the
 * six children by id and only then constructs the binding, so a view tree missing any of them
 * produces an exception rather than a partly filled object.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.pritabex.apprageledger.R;

/** A view binding object for the layout {@code activity_cash_back.xml}. */
public final class ActivityCashBackBinding implements ViewBinding {
  /** Root view of the binding. */
  @NonNull private final LinearLayout rootView;

  /** View {@code @+id/cashback_add}. */
  @NonNull public final MaterialButton cashbackAdd;

  /** View {@code @+id/cashback_empty}. */
  @NonNull public final TextView cashbackEmpty;

  /** View {@code @+id/cashback_list}. */
  @NonNull public final RecyclerView cashbackList;

  /** View {@code @+id/cashback_notification_card}. */
  @NonNull public final LinearLayout cashbackNotificationCard;

  /** View {@code @+id/cashback_reminder_enabled}. */
  @NonNull public final SwitchMaterial cashbackReminderEnabled;

  /** View {@code @+id/cashback_reminder_time}. */
  @NonNull public final TextView cashbackReminderTime;

  /**
   * No lookup backs this field: bind casts the root view to LinearLayout and stores that one
   * reference both here and in rootView.
   */
  @NonNull public final LinearLayout cashbackRoot;

  /**
   * Assigns the references without checking them; bind is the only caller and has already rejected
   * any null.
   */
  private ActivityCashBackBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton cashbackAdd, @NonNull TextView cashbackEmpty,
      @NonNull RecyclerView cashbackList, @NonNull LinearLayout cashbackNotificationCard,
      @NonNull SwitchMaterial cashbackReminderEnabled, @NonNull TextView cashbackReminderTime,
      @NonNull LinearLayout cashbackRoot) {
    this.rootView = rootView;
    this.cashbackAdd = cashbackAdd;
    this.cashbackEmpty = cashbackEmpty;
    this.cashbackList = cashbackList;
    this.cashbackNotificationCard = cashbackNotificationCard;
    this.cashbackReminderEnabled = cashbackReminderEnabled;
    this.cashbackReminderTime = cashbackReminderTime;
    this.cashbackRoot = cashbackRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCashBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCashBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root get layout params from it, while keeping attach false makes
    // inflate return the root itself for bind.
    View root = inflater.inflate(R.layout.activity_cash_back, parent, false);
    if (attachToParent) {
      // Called on parent directly, so attaching needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCashBackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // The block ends in a return, so control can leave it without returning only through a break;
    // at that point id is the id of the view that was not found.
    missingId: {
      id = R.id.cashback_add;
      MaterialButton cashbackAdd = ViewBindings.findChildViewById(rootView, id);
      if (cashbackAdd == null) {
        break missingId;
      }

      id = R.id.cashback_empty;
      TextView cashbackEmpty = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEmpty == null) {
        break missingId;
      }

      id = R.id.cashback_list;
      RecyclerView cashbackList = ViewBindings.findChildViewById(rootView, id);
      if (cashbackList == null) {
        break missingId;
      }

      id = R.id.cashback_notification_card;
      LinearLayout cashbackNotificationCard = ViewBindings.findChildViewById(rootView, id);
      if (cashbackNotificationCard == null) {
        break missingId;
      }

      id = R.id.cashback_reminder_enabled;
      SwitchMaterial cashbackReminderEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cashbackReminderEnabled == null) {
        break missingId;
      }

      id = R.id.cashback_reminder_time;
      TextView cashbackReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (cashbackReminderTime == null) {
        break missingId;
      }

      // The cast comes after all six lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only once every child has been found.
      LinearLayout cashbackRoot = (LinearLayout) rootView;

      return new ActivityCashBackBinding((LinearLayout) rootView, cashbackAdd, cashbackEmpty,
          cashbackList, cashbackNotificationCard, cashbackReminderEnabled, cashbackReminderTime,
          cashbackRoot);
    }
    // If cashback_reminder_time alone were missing, id would still hold
    // R.id.cashback_reminder_time here, and the message would end with id/cashback_reminder_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

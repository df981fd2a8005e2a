/*
 * Binds the activity_subscriptions layout, a LinearLayout root with a card, term and title texts,
 * an add button, an empty-state text, a RecyclerView and a reminder switch with its time text.
 * inflate builds the tree and always finishes through bind, which resolves eight children by id
 * and passes them to the private constructor together with the root. Callers keep the returned
 * object and read the public final fields, which are set once and never reassigned. The first
 * child that cannot be found aborts binding with a NullPointerException carrying that id's
 * resource name.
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

public final class ActivitySubscriptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appSubscriptionCard;

  @NonNull
  public final TextView appSubscriptionTerm;

  @NonNull
  public final TextView appSubscriptionTitle;

  @NonNull
  public final MaterialButton subscriptionAdd;

  @NonNull
  public final TextView subscriptionsEmpty;

  @NonNull
  public final RecyclerView subscriptionsList;

  @NonNull
  public final SwitchMaterial subscriptionsReminderEnabled;

  @NonNull
  public final TextView subscriptionsReminderTime;

  /**
   * Holds the same LinearLayout as rootView; it is never looked up by id.
   */
  @NonNull
  public final LinearLayout subscriptionsRoot;

  private ActivitySubscriptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appSubscriptionCard, @NonNull TextView appSubscriptionTerm,
      @NonNull TextView appSubscriptionTitle, @NonNull MaterialButton subscriptionAdd,
      @NonNull TextView subscriptionsEmpty, @NonNull RecyclerView subscriptionsList,
      @NonNull SwitchMaterial subscriptionsReminderEnabled,
      @NonNull TextView subscriptionsReminderTime, @NonNull LinearLayout subscriptionsRoot) {
    this.rootView = rootView;
    this.appSubscriptionCard = appSubscriptionCard;
    this.appSubscriptionTerm = appSubscriptionTerm;
    this.appSubscriptionTitle = appSubscriptionTitle;
    this.subscriptionAdd = subscriptionAdd;
    this.subscriptionsEmpty = subscriptionsEmpty;
    this.subscriptionsList = subscriptionsList;
    this.subscriptionsReminderEnabled = subscriptionsReminderEnabled;
    this.subscriptionsReminderTime = subscriptionsReminderTime;
    this.subscriptionsRoot = subscriptionsRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses the parent for layout params; attaching is done by
    // the explicit addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionsBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.app_subscription_card;
      // findChildViewById searches below rootView for the id, and the result is cast to the
      // declared type, so a view of a different class under this id throws ClassCastException
      // instead of reporting a missing id.
      LinearLayout appSubscriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (appSubscriptionCard == null) {
        break missingId;
      }

      id = R.id.app_subscription_term;
      TextView appSubscriptionTerm = ViewBindings.findChildViewById(rootView, id);
      if (appSubscriptionTerm == null) {
        break missingId;
      }

      id = R.id.app_subscription_title;
      TextView appSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (appSubscriptionTitle == null) {
        break missingId;
      }

      id = R.id.subscription_add;
      MaterialButton subscriptionAdd = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionAdd == null) {
        break missingId;
      }

      id = R.id.subscriptions_empty;
      TextView subscriptionsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsEmpty == null) {
        break missingId;
      }

      id = R.id.subscriptions_list;
      RecyclerView subscriptionsList = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsList == null) {
        break missingId;
      }

      id = R.id.subscriptions_reminder_enabled;
      SwitchMaterial subscriptionsReminderEnabled = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsReminderEnabled == null) {
        break missingId;
      }

      id = R.id.subscriptions_reminder_time;
      TextView subscriptionsReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsReminderTime == null) {
        break missingId;
      }

      // This cast runs only after all eight lookups have succeeded, so a missing child is reported
      // before a wrong root type would surface as ClassCastException.
      LinearLayout subscriptionsRoot = (LinearLayout) rootView;

      // rootView is passed twice, as the private root and as subscriptionsRoot, so both fields
      // refer to one view.
      return new ActivitySubscriptionsBinding((LinearLayout) rootView, appSubscriptionCard,
          appSubscriptionTerm, appSubscriptionTitle, subscriptionAdd, subscriptionsEmpty,
          subscriptionsList, subscriptionsReminderEnabled, subscriptionsReminderTime,
          subscriptionsRoot);
    }
    // Lookups run in field order, so if subscriptions_empty and subscriptions_list are both
    // absent, only subscriptions_empty appears in the message, in the
    // "package:id/subscriptions_empty" form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the activity_credit_detail layout: one ImageView, seven text
 * views, three buttons, a RecyclerView and the LinearLayout root. inflate builds the tree and
 * passes its root to bind. bind casts the root, looks up each child in turn and constructs an
 * instance only when all twelve are present. Every field is final and non-null once built. The
 * first child not found ends binding with an exception that names its resource ID.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

public final class ActivityCreditDetailBinding implements ViewBinding {
  /**
   * Same object as creditDetailRoot, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout creditDetailRoot;

  @NonNull
  public final ImageView detailBankIcon;

  @NonNull
  public final TextView detailDate;

  @NonNull
  public final MaterialButton detailEarly;

  @NonNull
  public final MaterialButton detailEdit;

  @NonNull
  public final TextView detailOverpay;

  @NonNull
  public final TextView detailPayment;

  @NonNull
  public final TextView detailRate;

  @NonNull
  public final MaterialButton detailRefinance;

  @NonNull
  public final TextView detailRemaining;

  @NonNull
  public final RecyclerView detailSchedule;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final TextView detailType;

  /**
   * Parameters run in alphabetical field order, matching the call in bind. Since most share a
   * type, swapping two of them, such as detailRate and detailRemaining, would still compile but
   * bind the wrong views.
   */
  private ActivityCreditDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout creditDetailRoot, @NonNull ImageView detailBankIcon,
      @NonNull TextView detailDate, @NonNull MaterialButton detailEarly,
      @NonNull MaterialButton detailEdit, @NonNull TextView detailOverpay,
      @NonNull TextView detailPayment, @NonNull TextView detailRate,
      @NonNull MaterialButton detailRefinance, @NonNull TextView detailRemaining,
      @NonNull RecyclerView detailSchedule, @NonNull TextView detailTitle,
      @NonNull TextView detailType) {
    this.rootView = rootView;
    this.creditDetailRoot = creditDetailRoot;
    this.detailBankIcon = detailBankIcon;
    this.detailDate = detailDate;
    this.detailEarly = detailEarly;
    this.detailEdit = detailEdit;
    this.detailOverpay = detailOverpay;
    this.detailPayment = detailPayment;
    this.detailRate = detailRate;
    this.detailRefinance = detailRefinance;
    this.detailRemaining = detailRemaining;
    this.detailSchedule = detailSchedule;
    this.detailTitle = detailTitle;
    this.detailType = detailType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreditDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreditDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_credit_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreditDetailBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
      // before any missing child can be reported.
      LinearLayout creditDetailRoot = (LinearLayout) rootView;

      // Lookups run in alphabetical ID order and stop at the first miss: if detail_date and
      // detail_type are both absent, the message names only detail_date.
      id = R.id.detail_bank_icon;
      ImageView detailBankIcon = ViewBindings.findChildViewById(rootView, id);
      if (detailBankIcon == null) {
        break missingId;
      }

      id = R.id.detail_date;
      TextView detailDate = ViewBindings.findChildViewById(rootView, id);
      if (detailDate == null) {
        break missingId;
      }

      id = R.id.detail_early;
      MaterialButton detailEarly = ViewBindings.findChildViewById(rootView, id);
      if (detailEarly == null) {
        break missingId;
      }

      id = R.id.detail_edit;
      MaterialButton detailEdit = ViewBindings.findChildViewById(rootView, id);
      if (detailEdit == null) {
        break missingId;
      }

      id = R.id.detail_overpay;
      TextView detailOverpay = ViewBindings.findChildViewById(rootView, id);
      if (detailOverpay == null) {
        break missingId;
      }

      id = R.id.detail_payment;
      TextView detailPayment = ViewBindings.findChildViewById(rootView, id);
      if (detailPayment == null) {
        break missingId;
      }

      id = R.id.detail_rate;
      TextView detailRate = ViewBindings.findChildViewById(rootView, id);
      if (detailRate == null) {
        break missingId;
      }

      id = R.id.detail_refinance;
      MaterialButton detailRefinance = ViewBindings.findChildViewById(rootView, id);
      if (detailRefinance == null) {
        break missingId;
      }

      id = R.id.detail_remaining;
      TextView detailRemaining = ViewBindings.findChildViewById(rootView, id);
      if (detailRemaining == null) {
        break missingId;
      }

      id = R.id.detail_schedule;
      // The RecyclerView is bound like any other child; nothing here sets its adapter or layout
      // manager.
      RecyclerView detailSchedule = ViewBindings.findChildViewById(rootView, id);
      if (detailSchedule == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.detail_type;
      TextView detailType = ViewBindings.findChildViewById(rootView, id);
      if (detailType == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the root is passed twice, once as rootView
      // and once as creditDetailRoot.
      return new ActivityCreditDetailBinding((LinearLayout) rootView, creditDetailRoot,
          detailBankIcon, detailDate, detailEarly, detailEdit, detailOverpay, detailPayment,
          detailRate, detailRefinance, detailRemaining, detailSchedule, detailTitle, detailType);
    }
    // Resolves id, which is left at the failed lookup, to a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

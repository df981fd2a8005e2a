/*
 * Binds the activity_subscription layout to typed view references. Either inflate overload builds
 * the view tree, then bind looks up each required child by id and passes every reference to the
 * private constructor. The resulting object holds a LinearLayout root, a RecyclerView and a
 * SwitchMaterial. subscriptionRoot is the root view itself rather than a looked-up child. A
 * missing id stops binding with a NullPointerException that names the id.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.pritabex.apprageledger.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView subscriptionList;

  @NonNull
  public final LinearLayout subscriptionRoot;

  @NonNull
  public final SwitchMaterial subscriptionYearly;

  private ActivitySubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView subscriptionList, @NonNull LinearLayout subscriptionRoot,
      @NonNull SwitchMaterial subscriptionYearly) {
    this.rootView = rootView;
    this.subscriptionList = subscriptionList;
    this.subscriptionRoot = subscriptionRoot;
    this.subscriptionYearly = subscriptionYearly;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params; the view is
    // added by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.subscription_list;
      RecyclerView subscriptionList = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionList == null) {
        break missingId;
      }

      // The root takes no id lookup, so subscriptionRoot and getRoot() return the same object; the
      // cast throws ClassCastException if the layout's top view is not a LinearLayout.
      LinearLayout subscriptionRoot = (LinearLayout) rootView;

      id = R.id.subscription_yearly;
      SwitchMaterial subscriptionYearly = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionYearly == null) {
        break missingId;
      }

      return new ActivitySubscriptionBinding((LinearLayout) rootView, subscriptionList,
          subscriptionRoot, subscriptionYearly);
    }
    // getResourceName gives the "package:type/entry" form, so a missing subscription_yearly is
    // reported as "...:id/subscription_yearly"; lookups run in field order, so when both views are
    // missing, subscription_list is the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

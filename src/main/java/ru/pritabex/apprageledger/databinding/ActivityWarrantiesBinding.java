/*
 * Binds the activity_warranties layout: a LinearLayout root holding an empty-state text, a
 * RecyclerView, an add button, a reminder switch and a reminder time text. inflate builds the tree
 * and always returns through bind, which resolves the five children by id in field order and
 * passes them, together with the root, to the private constructor. warrantiesRoot is the root view
 * itself, so no id lookup is made for it. The first missing child stops binding with a
 * NullPointerException naming its resource id.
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

public final class ActivityWarrantiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView warrantiesEmpty;

  @NonNull
  public final RecyclerView warrantiesList;

  /**
   * Points at the same view as rootView; getRoot() and this field are interchangeable.
   */
  @NonNull
  public final LinearLayout warrantiesRoot;

  @NonNull
  public final MaterialButton warrantyAdd;

  @NonNull
  public final SwitchMaterial warrantyReminderEnabled;

  @NonNull
  public final TextView warrantyReminderTime;

  private ActivityWarrantiesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView warrantiesEmpty, @NonNull RecyclerView warrantiesList,
      @NonNull LinearLayout warrantiesRoot, @NonNull MaterialButton warrantyAdd,
      @NonNull SwitchMaterial warrantyReminderEnabled, @NonNull TextView warrantyReminderTime) {
    this.rootView = rootView;
    this.warrantiesEmpty = warrantiesEmpty;
    this.warrantiesList = warrantiesList;
    this.warrantiesRoot = warrantiesRoot;
    this.warrantyAdd = warrantyAdd;
    this.warrantyReminderEnabled = warrantyReminderEnabled;
    this.warrantyReminderTime = warrantyReminderTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarrantiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarrantiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params and attach set to false; attaching is
    // done by addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_warranties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarrantiesBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id to report it.
    int id;
    missingId: {
      id = R.id.warranties_empty;
      // The found view is cast to TextView; a view of another class under warranties_empty throws
      // ClassCastException rather than taking the missing-id path.
      TextView warrantiesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (warrantiesEmpty == null) {
        break missingId;
      }

      id = R.id.warranties_list;
      RecyclerView warrantiesList = ViewBindings.findChildViewById(rootView, id);
      if (warrantiesList == null) {
        break missingId;
      }

      // The cast happens after the two list lookups, so a missing warranties_empty or
      // warranties_list is reported before a non-LinearLayout root throws ClassCastException.
      LinearLayout warrantiesRoot = (LinearLayout) rootView;

      id = R.id.warranty_add;
      MaterialButton warrantyAdd = ViewBindings.findChildViewById(rootView, id);
      if (warrantyAdd == null) {
        break missingId;
      }

      id = R.id.warranty_reminder_enabled;
      SwitchMaterial warrantyReminderEnabled = ViewBindings.findChildViewById(rootView, id);
      if (warrantyReminderEnabled == null) {
        break missingId;
      }

      id = R.id.warranty_reminder_time;
      TextView warrantyReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (warrantyReminderTime == null) {
        break missingId;
      }

      return new ActivityWarrantiesBinding((LinearLayout) rootView, warrantiesEmpty, warrantiesList,
          warrantiesRoot, warrantyAdd, warrantyReminderEnabled, warrantyReminderTime);
    }
    // Because lookups stop at the first gap, a layout missing both warranty_add and
    // warranty_reminder_time names only warranty_add, in the "package:id/warranty_add" form from
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

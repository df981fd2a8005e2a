/*
 * Inflates or wraps the activity_notification_settings layout and hands back its CoordinatorLayout
 * root and seven descendant views as typed final fields. Every instance is built by bind, whether
 * it is reached directly or through either inflate overload. bind looks up each required id below
 * the root in a fixed order and stops at the first one that is absent. Only after all lookups
 * succeed does it cast the root, so a missing view is reported before a root of the wrong type.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.pritabex.apprageledger.R;

public final class ActivityNotificationSettingsBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot; notificationsRoot holds this same reference.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton notificationsAdd;

  @NonNull
  public final ImageButton notificationsBack;

  @NonNull
  public final TextView notificationsEmpty;

  @NonNull
  public final SwitchMaterial notificationsEnabled;

  @NonNull
  public final TextView notificationsExactWarning;

  @NonNull
  public final RecyclerView notificationsList;

  @NonNull
  public final TextView notificationsPermissionWarning;

  /**
   * Filled from the root view itself, not from an id lookup, so it is identical to getRoot().
   */
  @NonNull
  public final CoordinatorLayout notificationsRoot;

  /**
   * Only bind calls this, after confirming that every view exists; no checks are repeated here.
   */
  private ActivityNotificationSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton notificationsAdd, @NonNull ImageButton notificationsBack,
      @NonNull TextView notificationsEmpty, @NonNull SwitchMaterial notificationsEnabled,
      @NonNull TextView notificationsExactWarning, @NonNull RecyclerView notificationsList,
      @NonNull TextView notificationsPermissionWarning,
      @NonNull CoordinatorLayout notificationsRoot) {
    this.rootView = rootView;
    this.notificationsAdd = notificationsAdd;
    this.notificationsBack = notificationsBack;
    this.notificationsEmpty = notificationsEmpty;
    this.notificationsEnabled = notificationsEnabled;
    this.notificationsExactWarning = notificationsExactWarning;
    this.notificationsList = notificationsList;
    this.notificationsPermissionWarning = notificationsPermissionWarning;
    this.notificationsRoot = notificationsRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller is responsible for placing getRoot()
    // on screen.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here so the inflater returns the layout root
    // itself. With a non-null parent, layout params still come from that container type.
    View root = inflater.inflate(R.layout.activity_notification_settings, parent, false);
    // Manual attach; callers passing true must also pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after the optional addView, so a failed lookup leaves the inflated root already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup; a null result breaks out of this block to the throw below
    // with id naming the view not found.
    missingId: {
      id = R.id.notifications_add;
      FloatingActionButton notificationsAdd = ViewBindings.findChildViewById(rootView, id);
      if (notificationsAdd == null) {
        break missingId;
      }

      id = R.id.notifications_back;
      ImageButton notificationsBack = ViewBindings.findChildViewById(rootView, id);
      if (notificationsBack == null) {
        break missingId;
      }

      id = R.id.notifications_empty;
      TextView notificationsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (notificationsEmpty == null) {
        break missingId;
      }

      id = R.id.notifications_enabled;
      SwitchMaterial notificationsEnabled = ViewBindings.findChildViewById(rootView, id);
      if (notificationsEnabled == null) {
        break missingId;
      }

      id = R.id.notifications_exact_warning;
      TextView notificationsExactWarning = ViewBindings.findChildViewById(rootView, id);
      if (notificationsExactWarning == null) {
        break missingId;
      }

      id = R.id.notifications_list;
      RecyclerView notificationsList = ViewBindings.findChildViewById(rootView, id);
      if (notificationsList == null) {
        break missingId;
      }

      id = R.id.notifications_permission_warning;
      TextView notificationsPermissionWarning = ViewBindings.findChildViewById(rootView, id);
      if (notificationsPermissionWarning == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed, so a root that is not a CoordinatorLayout
      // fails here with ClassCastException.
      CoordinatorLayout notificationsRoot = (CoordinatorLayout) rootView;

      return new ActivityNotificationSettingsBinding((CoordinatorLayout) rootView, notificationsAdd,
          notificationsBack, notificationsEmpty, notificationsEnabled, notificationsExactWarning,
          notificationsList, notificationsPermissionWarning, notificationsRoot);
    }
    // Example: if notifications_list is missing, the first five lookups succeed, id is
    // R.id.notifications_list, and callers receive a NullPointerException naming that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

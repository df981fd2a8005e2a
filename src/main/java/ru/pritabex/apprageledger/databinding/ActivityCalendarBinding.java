/*
 * Holds typed references to the calendar screen's views: the drawer root and its navigation view,
 * the account and daily balance views, two lists, a progress bar and the action buttons, including
 * the scenario banner and button. inflate builds the view tree from the layout and hands its root
 * to bind, which can also be called on a view inflated elsewhere. bind fetches sixteen children in
 * a fixed order, stops at the first one that is missing and reports its id. Otherwise it passes
 * all of them, with the root, to the private constructor.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import ru.pritabex.apprageledger.R;

/** A view binding object for the layout {@code activity_calendar.xml}. */
public final class ActivityCalendarBinding implements ViewBinding {
  /**
   * The DrawerLayout returned by getRoot; the constructor gets it and drawerLayout from the same
   * cast in bind, so both fields refer to one object.
   */
  @NonNull private final DrawerLayout rootView;

  /** View {@code @+id/adding_button}. */
  @NonNull public final ImageButton addingButton;

  /** View {@code @+id/amount_of_day}. */
  @NonNull public final LinearLayout amountOfDay;

  /** View {@code @+id/balance_of_day}. */
  @NonNull public final TextView balanceOfDay;

  /** View {@code @+id/calendar}. */
  @NonNull public final ConstraintLayout calendar;

  /** View {@code @+id/calendar_recycler_view}. */
  @NonNull public final RecyclerView calendarRecyclerView;

  /**
   * Not found by id lookup: bind takes the root view itself, since child lookup never matches the
   * root.
   */
  @NonNull public final DrawerLayout drawerLayout;

  /** View {@code @+id/edit_button}. */
  @NonNull public final Button editButton;

  /** View {@code @+id/list_items}. */
  @NonNull public final RecyclerView listItems;

  /** View {@code @+id/menu_button}. */
  @NonNull public final ImageButton menuButton;

  /** View {@code @+id/name_acc}. */
  @NonNull public final Button nameAcc;

  /** View {@code @+id/nav_view}. */
  @NonNull public final NavigationView navView;

  /** View {@code @+id/profile}. */
  @NonNull public final ConstraintLayout profile;

  /** View {@code @+id/progress_bar_calendar}. */
  @NonNull public final ProgressBar progressBarCalendar;

  /**
   * Bound from R.id.scenario_banner and required like every other child, so a layout lacking it
   * makes bind throw instead of leaving this null.
   */
  @NonNull public final TextView scenarioBanner;

  /**
   * Looked up right after the banner, so if both are absent the error names the banner.
   */
  @NonNull public final ImageButton scenarioButton;

  /** View {@code @+id/transfer_button}. */
  @NonNull public final ImageButton transferButton;

  /** View {@code @+id/update_button}. */
  @NonNull public final ImageButton updateButton;

  private ActivityCalendarBinding(@NonNull DrawerLayout rootView,
      @NonNull ImageButton addingButton, @NonNull LinearLayout amountOfDay,
      @NonNull TextView balanceOfDay, @NonNull ConstraintLayout calendar,
      @NonNull RecyclerView calendarRecyclerView, @NonNull DrawerLayout drawerLayout,
      @NonNull Button editButton, @NonNull RecyclerView listItems, @NonNull ImageButton menuButton,
      @NonNull Button nameAcc, @NonNull NavigationView navView, @NonNull ConstraintLayout profile,
      @NonNull ProgressBar progressBarCalendar, @NonNull TextView scenarioBanner,
      @NonNull ImageButton scenarioButton, @NonNull ImageButton transferButton,
      @NonNull ImageButton updateButton) {
    this.rootView = rootView;
    this.addingButton = addingButton;
    this.amountOfDay = amountOfDay;
    this.balanceOfDay = balanceOfDay;
    this.calendar = calendar;
    this.calendarRecyclerView = calendarRecyclerView;
    this.drawerLayout = drawerLayout;
    this.editButton = editButton;
    this.listItems = listItems;
    this.menuButton = menuButton;
    this.nameAcc = nameAcc;
    this.navView = navView;
    this.profile = profile;
    this.progressBarCalendar = progressBarCalendar;
    this.scenarioBanner = scenarioBanner;
    this.scenarioButton = scenarioButton;
    this.transferButton = transferButton;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the root gets matching layout params; attaching is left to the next
    // step so that bind receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.activity_calendar, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalendarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // Each failed lookup breaks out of this block while id still holds the id it was searching
    // for; only the final return avoids the error path. The lookup order decides which view gets
    // reported: if menu_button and nav_view are both missing, the message names menu_button
    // because it is checked first.
    missingId: {
      id = R.id.adding_button;
      ImageButton addingButton = ViewBindings.findChildViewById(rootView, id);
      if (addingButton == null) {
        break missingId;
      }

      id = R.id.amount_of_day;
      LinearLayout amountOfDay = ViewBindings.findChildViewById(rootView, id);
      if (amountOfDay == null) {
        break missingId;
      }

      id = R.id.balance_of_day;
      TextView balanceOfDay = ViewBindings.findChildViewById(rootView, id);
      if (balanceOfDay == null) {
        break missingId;
      }

      id = R.id.calendar;
      ConstraintLayout calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendar_recycler_view;
      RecyclerView calendarRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (calendarRecyclerView == null) {
        break missingId;
      }

      // Cast rather than looked up; a root that is not a DrawerLayout ends bind with
      // ClassCastException before edit_button and the later children are checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.edit_button;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.list_items;
      RecyclerView listItems = ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.name_acc;
      Button nameAcc = ViewBindings.findChildViewById(rootView, id);
      if (nameAcc == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.profile;
      ConstraintLayout profile = ViewBindings.findChildViewById(rootView, id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.progress_bar_calendar;
      ProgressBar progressBarCalendar = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCalendar == null) {
        break missingId;
      }

      id = R.id.scenario_banner;
      TextView scenarioBanner = ViewBindings.findChildViewById(rootView, id);
      if (scenarioBanner == null) {
        break missingId;
      }

      id = R.id.scenario_button;
      ImageButton scenarioButton = ViewBindings.findChildViewById(rootView, id);
      if (scenarioButton == null) {
        break missingId;
      }

      id = R.id.transfer_button;
      ImageButton transferButton = ViewBindings.findChildViewById(rootView, id);
      if (transferButton == null) {
        break missingId;
      }

      id = R.id.update_button;
      ImageButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      return new ActivityCalendarBinding((DrawerLayout) rootView, addingButton, amountOfDay,
          balanceOfDay, calendar, calendarRecyclerView, drawerLayout, editButton, listItems,
          menuButton, nameAcc, navView, profile, progressBarCalendar, scenarioBanner,
          scenarioButton, transferButton, updateButton);
    }
    // Reached only through a break; getResourceName expands the numeric id into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

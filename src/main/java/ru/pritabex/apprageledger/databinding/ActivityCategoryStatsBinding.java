/*
 * Binds the views of the category statistics layout: date buttons, account and category spinners,
 * four period switches, a results list and text labels. Each inflate overload creates the tree
 * from R.layout.activity_category_stats and sends its root to bind. bind resolves every required
 * child by id and builds the binding only when all are found. A missing view ends bind with an
 * exception naming that id, so no caller ever sees a half-filled instance.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import ru.pritabex.apprageledger.R;
import ru.pritabex.apprageledger.custom.CustomSpinner;

/**
 * Created only by bind through the private constructor. Its fields are final, non-null references
 * into one inflated tree.
 */
public final class ActivityCategoryStatsBinding implements ViewBinding {
  /**
   * Always a ConstraintLayout, because bind casts the root to that type before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnShowStats;

  @NonNull
  public final Button butDateFrom;

  @NonNull
  public final Button butDateTo;

  /**
   * Unlike the root fields in the other bindings here, this is a LinearLayout found among the
   * root's children, not the root itself.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RecyclerView recyclerViewStats;

  /**
   * spinnerAccount and spinnerCategory share a type, so only their position in the constructor
   * call tells them apart.
   */
  @NonNull
  public final CustomSpinner spinnerAccount;

  @NonNull
  public final CustomSpinner spinnerCategory;

  /**
   * The four switches are all SwitchMaterial and are bound strictly by id. Any relation between
   * them is handled outside this class, not here.
   */
  @NonNull
  public final SwitchMaterial switchAllTime;

  @NonNull
  public final SwitchMaterial switchMonth;

  @NonNull
  public final SwitchMaterial switchPeriod;

  @NonNull
  public final SwitchMaterial switchYear;

  @NonNull
  public final TextView textAccountLabel;

  @NonNull
  public final TextView textCategoryLabel;

  @NonNull
  public final TextView textResult;

  @NonNull
  public final TextView textTitle;

  /**
   * Every argument is already checked non-null by bind, which is the only caller.
   */
  private ActivityCategoryStatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnShowStats, @NonNull Button butDateFrom, @NonNull Button butDateTo,
      @NonNull LinearLayout main, @NonNull RecyclerView recyclerViewStats,
      @NonNull CustomSpinner spinnerAccount, @NonNull CustomSpinner spinnerCategory,
      @NonNull SwitchMaterial switchAllTime, @NonNull SwitchMaterial switchMonth,
      @NonNull SwitchMaterial switchPeriod, @NonNull SwitchMaterial switchYear,
      @NonNull TextView textAccountLabel, @NonNull TextView textCategoryLabel,
      @NonNull TextView textResult, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnShowStats = btnShowStats;
    this.butDateFrom = butDateFrom;
    this.butDateTo = butDateTo;
    this.main = main;
    this.recyclerViewStats = recyclerViewStats;
    this.spinnerAccount = spinnerAccount;
    this.spinnerCategory = spinnerCategory;
    this.switchAllTime = switchAllTime;
    this.switchMonth = switchMonth;
    this.switchPeriod = switchPeriod;
    this.switchYear = switchYear;
    this.textAccountLabel = textAccountLabel;
    this.textCategoryLabel = textCategoryLabel;
    this.textResult = textResult;
    this.textTitle = textTitle;
  }

  /**
   * Narrows the return type from View to ConstraintLayout, which the ViewBinding interface allows.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoryStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout_ attributes are not applied as layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoryStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a supplied parent only provides layout parameters for the root.
    View root = inflater.inflate(R.layout.activity_category_stats, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // Called after the optional addView, so a failed lookup still leaves the root attached to
    // parent.
    return bind(root);
  }

  /**
   * rootView must be the layout's ConstraintLayout root, whether it came from inflate or from
   * elsewhere.
   */
  @NonNull
  public static ActivityCategoryStatsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is then reported.
    int id;
    // id is updated before each lookup. For example, if btn_show_stats is found but but_date_from
    // is not, the exception reports R.id.but_date_from.
    missingId: {
      id = R.id.btn_show_stats;
      Button btnShowStats = ViewBindings.findChildViewById(rootView, id);
      if (btnShowStats == null) {
        break missingId;
      }

      id = R.id.but_date_from;
      Button butDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (butDateFrom == null) {
        break missingId;
      }

      id = R.id.but_date_to;
      Button butDateTo = ViewBindings.findChildViewById(rootView, id);
      if (butDateTo == null) {
        break missingId;
      }

      // Found among rootView's children like the others, because the child search does not
      // consider rootView itself.
      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.recycler_view_stats;
      RecyclerView recyclerViewStats = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewStats == null) {
        break missingId;
      }

      id = R.id.spinner_account;
      CustomSpinner spinnerAccount = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAccount == null) {
        break missingId;
      }

      id = R.id.spinner_category;
      CustomSpinner spinnerCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCategory == null) {
        break missingId;
      }

      id = R.id.switch_all_time;
      SwitchMaterial switchAllTime = ViewBindings.findChildViewById(rootView, id);
      if (switchAllTime == null) {
        break missingId;
      }

      id = R.id.switch_month;
      SwitchMaterial switchMonth = ViewBindings.findChildViewById(rootView, id);
      if (switchMonth == null) {
        break missingId;
      }

      id = R.id.switch_period;
      SwitchMaterial switchPeriod = ViewBindings.findChildViewById(rootView, id);
      if (switchPeriod == null) {
        break missingId;
      }

      id = R.id.switch_year;
      SwitchMaterial switchYear = ViewBindings.findChildViewById(rootView, id);
      if (switchYear == null) {
        break missingId;
      }

      id = R.id.text_account_label;
      TextView textAccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (textAccountLabel == null) {
        break missingId;
      }

      id = R.id.text_category_label;
      TextView textCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCategoryLabel == null) {
        break missingId;
      }

      id = R.id.text_result;
      TextView textResult = ViewBindings.findChildViewById(rootView, id);
      if (textResult == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only after all lookups succeed. Same-typed neighbours such as butDateFrom and
      // butDateTo, or the four switches, must stay in constructor order, since a swap still
      // compiles.
      return new ActivityCategoryStatsBinding((ConstraintLayout) rootView, btnShowStats,
          butDateFrom, butDateTo, main, recyclerViewStats, spinnerAccount, spinnerCategory,
          switchAllTime, switchMonth, switchPeriod, switchYear, textAccountLabel,
          textCategoryLabel, textResult, textTitle);
    }
    // The full resource name of the failing id identifies the exact missing entry in the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so bind's @NonNull result always holds every view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

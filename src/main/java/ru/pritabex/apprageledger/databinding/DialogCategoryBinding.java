/*
 * Exposes the children of the dialog_category layout as typed fields: two MaterialCheckBox views,
 * a GridLayout, a TextView, and a text input with its TextInputLayout wrapper, under a
 * LinearLayout root. Callers create it through inflate or bind. bind is the single place where ids
 * are resolved and checked, so every field of a returned instance refers to a view found in that
 * layout. No state is shared between instances; each holds references into its own view tree.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class DialogCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox categoryDefaultExpense;

  @NonNull
  public final MaterialCheckBox categoryDefaultIncome;

  /**
   * Only the GridLayout container itself is resolved here; none of its contents are looked up or
   * held.
   */
  @NonNull
  public final GridLayout categoryIcons;

  @NonNull
  public final TextView categoryIconsHint;

  @NonNull
  public final TextInputEditText categoryNameInput;

  @NonNull
  public final TextInputLayout categoryNameLayout;

  private DialogCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox categoryDefaultExpense,
      @NonNull MaterialCheckBox categoryDefaultIncome, @NonNull GridLayout categoryIcons,
      @NonNull TextView categoryIconsHint, @NonNull TextInputEditText categoryNameInput,
      @NonNull TextInputLayout categoryNameLayout) {
    this.rootView = rootView;
    this.categoryDefaultExpense = categoryDefaultExpense;
    this.categoryDefaultIncome = categoryDefaultIncome;
    this.categoryIcons = categoryIcons;
    this.categoryIconsHint = categoryIconsHint;
    this.categoryNameInput = categoryNameInput;
    this.categoryNameLayout = categoryNameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the inflater build layout parameters suited to it, even though
    // attaching is deferred to the next lines.
    View root = inflater.inflate(R.layout.dialog_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCategoryBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups run, each followed by a null check that breaks out of the block; on the first
    // failure the remaining ids are skipped and construction never happens.
    missingId: {
      id = R.id.category_default_expense;
      MaterialCheckBox categoryDefaultExpense = ViewBindings.findChildViewById(rootView, id);
      if (categoryDefaultExpense == null) {
        break missingId;
      }

      id = R.id.category_default_income;
      MaterialCheckBox categoryDefaultIncome = ViewBindings.findChildViewById(rootView, id);
      if (categoryDefaultIncome == null) {
        break missingId;
      }

      id = R.id.category_icons;
      GridLayout categoryIcons = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcons == null) {
        break missingId;
      }

      id = R.id.category_icons_hint;
      TextView categoryIconsHint = ViewBindings.findChildViewById(rootView, id);
      if (categoryIconsHint == null) {
        break missingId;
      }

      id = R.id.category_name_input;
      TextInputEditText categoryNameInput = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameInput == null) {
        break missingId;
      }

      id = R.id.category_name_layout;
      TextInputLayout categoryNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameLayout == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Swapping the two
      // MaterialCheckBox arguments would still compile but would bind each field to the other
      // check box.
      return new DialogCategoryBinding((LinearLayout) rootView, categoryDefaultExpense,
          categoryDefaultIncome, categoryIcons, categoryIconsHint, categoryNameInput,
          categoryNameLayout);
    }
    // Reached only through a break, with id holding the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

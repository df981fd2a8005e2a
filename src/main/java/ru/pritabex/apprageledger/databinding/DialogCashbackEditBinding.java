/*
 * Gives typed access to the dialog_cashback_edit layout: a TextView, an ImageView, and two text
 * input fields, each paired with its TextInputLayout wrapper, all under a LinearLayout root. A
 * caller inflates through one of the inflate methods or passes an existing root to bind. bind
 * locates each child by id and either builds the binding or throws naming the missing id. Fields
 * are public and final and are fixed once in the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class DialogCashbackEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cashbackEditBank;

  /**
   * Both the TextInputEditText and its enclosing TextInputLayout are held, each found by its own
   * id; the percent field below is paired the same way.
   */
  @NonNull
  public final TextInputEditText cashbackEditCategory;

  @NonNull
  public final TextInputLayout cashbackEditCategoryLayout;

  @NonNull
  public final ImageView cashbackEditIcon;

  @NonNull
  public final TextInputEditText cashbackEditPercent;

  @NonNull
  public final TextInputLayout cashbackEditPercentLayout;

  private DialogCashbackEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cashbackEditBank, @NonNull TextInputEditText cashbackEditCategory,
      @NonNull TextInputLayout cashbackEditCategoryLayout, @NonNull ImageView cashbackEditIcon,
      @NonNull TextInputEditText cashbackEditPercent,
      @NonNull TextInputLayout cashbackEditPercentLayout) {
    this.rootView = rootView;
    this.cashbackEditBank = cashbackEditBank;
    this.cashbackEditCategory = cashbackEditCategory;
    this.cashbackEditCategoryLayout = cashbackEditCategoryLayout;
    this.cashbackEditIcon = cashbackEditIcon;
    this.cashbackEditPercent = cashbackEditPercent;
    this.cashbackEditPercentLayout = cashbackEditPercentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received, so adding it to a dialog or container uses
    // the layout root rather than any child.
    return rootView;
  }

  @NonNull
  public static DialogCashbackEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root's layout parameters from the XML are not
    // resolved against any container; whoever adds the root later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCashbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_cashback_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCashbackEditBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block replaces nested ifs: each null result breaks out to the shared failure path
    // after id has been set to the id just searched.
    missingId: {
      id = R.id.cashback_edit_bank;
      TextView cashbackEditBank = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEditBank == null) {
        break missingId;
      }

      id = R.id.cashback_edit_category;
      TextInputEditText cashbackEditCategory = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEditCategory == null) {
        break missingId;
      }

      id = R.id.cashback_edit_category_layout;
      TextInputLayout cashbackEditCategoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEditCategoryLayout == null) {
        break missingId;
      }

      id = R.id.cashback_edit_icon;
      ImageView cashbackEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEditIcon == null) {
        break missingId;
      }

      id = R.id.cashback_edit_percent;
      TextInputEditText cashbackEditPercent = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEditPercent == null) {
        break missingId;
      }

      id = R.id.cashback_edit_percent_layout;
      TextInputLayout cashbackEditPercentLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashbackEditPercentLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root is cast to LinearLayout, which
      // throws ClassCastException for any other root type.
      return new DialogCashbackEditBinding((LinearLayout) rootView, cashbackEditBank,
          cashbackEditCategory, cashbackEditCategoryLayout, cashbackEditIcon, cashbackEditPercent,
          cashbackEditPercentLayout);
    }
    // The local String named missingId does not clash with the label of the same name, since
    // labels have their own namespace in Java.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_edit_balance layout, a LinearLayout with two text buttons, an amount input
 * and a title, to typed final fields. Whether the layout is inflated here or handed in, bind
 * checks the four children in order and returns a binding only when all exist. Otherwise it throws
 * a NullPointerException naming the first missing ID.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.pritabex.apprageledger.R;

public final class FragmentEditBalanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * R.id.btnCancel is the same constant that FragmentChangeDateBinding looks up. Each binding
   * searches only below its own root, so the shared ID name does not mix views across layouts.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnChange;

  /**
   * The only editable view in this binding; it is a TextInputEditText, but its TextInputLayout
   * wrapper, if there is one, is not exposed.
   */
  @NonNull
  public final TextInputEditText enterAmount;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, called only from bind once all four views are non-null.
   */
  private FragmentEditBalanceBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnChange, @NonNull TextInputEditText enterAmount,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChange = btnChange;
    this.enterAmount = enterAmount;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only contributes LayoutParams; a true attachToParent
    // then calls addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_edit_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditBalanceBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is btnCancel, btnChange, enter_amount, textTitle, and the first null ends the
    // search. A layout lacking btnChange and textTitle is reported as missing btnChange.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnChange;
      TextView btnChange = ViewBindings.findChildViewById(rootView, id);
      if (btnChange == null) {
        break missingId;
      }

      id = R.id.enter_amount;
      TextInputEditText enterAmount = ViewBindings.findChildViewById(rootView, id);
      if (enterAmount == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only if no lookup broke out; the root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new FragmentEditBalanceBinding((LinearLayout) rootView, btnCancel, btnChange,
          enterAmount, textTitle);
    }
    // Resolves the failing ID to its resource name so the exception identifies which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps a layout whose root is itself a TextView, so no child lookup happens: bind casts the root
 * once and the binding keeps it under both getRoot and textAccountName. The inflate overloads
 * create the view and always finish through bind.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pritabex.apprageledger.R;

public final class ItemAccountSimpleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textAccountName;

  private ItemAccountSimpleBinding(@NonNull TextView rootView,
      @NonNull TextView textAccountName) {
    this.rootView = rootView;
    this.textAccountName = textAccountName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccountSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_account_simple, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccountSimpleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object serves as root and as textAccountName; a root that is not a TextView fails
    // here with ClassCastException.
    TextView textAccountName = (TextView) rootView;

    return new ItemAccountSimpleBinding((TextView) rootView, textAccountName);
  }
}

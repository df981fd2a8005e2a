/*
 * Binds the item_category_add layout, a MaterialCardView whose one required child is the
 * categoryAdd TextView. Inflate creates the view, attaches it only on request and hands it to
 * bind, which finds the text view by ID or throws with its resource name.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.pritabex.apprageledger.R;

public final class ItemCategoryAddBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView categoryAdd;

  private ItemCategoryAddBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView categoryAdd) {
    this.rootView = rootView;
    this.categoryAdd = categoryAdd;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so inflate returns the card itself; the optional addView afterwards
    // does the attaching, and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_category_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryAddBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.category_add;
      TextView categoryAdd = ViewBindings.findChildViewById(rootView, id);
      if (categoryAdd == null) {
        break missingId;
      }

      // Reaching this line means the only lookup succeeded; the root must be a MaterialCardView or
      // the cast throws.
      return new ItemCategoryAddBinding((MaterialCardView) rootView, categoryAdd);
    }
    // Only reached via break, when category_add was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_security_action layout, a LinearLayout with an icon and a title TextView. The
 * inflate overloads inflate, attach only when asked and delegate to bind, which finds the icon and
 * then the title by ID and throws with the resource name of the first missing one.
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

import ru.pritabex.apprageledger.R;

public final class ItemSecurityActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView securityIcon;

  @NonNull
  public final TextView securityTitle;

  private ItemSecurityActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView securityIcon, @NonNull TextView securityTitle) {
    this.rootView = rootView;
    this.securityIcon = securityIcon;
    this.securityTitle = securityTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSecurityActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSecurityActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params and returns
    // the root itself, which bind requires.
    View root = inflater.inflate(R.layout.item_security_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSecurityActionBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.security_icon;
      // A null here stops the search at security_icon, so security_title is not checked and the
      // message names only the icon.
      ImageView securityIcon = ViewBindings.findChildViewById(rootView, id);
      if (securityIcon == null) {
        break missingId;
      }

      id = R.id.security_title;
      TextView securityTitle = ViewBindings.findChildViewById(rootView, id);
      if (securityTitle == null) {
        break missingId;
      }

      // Both views were found; the root is cast to LinearLayout, throwing for another root type.
      return new ItemSecurityActionBinding((LinearLayout) rootView, securityIcon, securityTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

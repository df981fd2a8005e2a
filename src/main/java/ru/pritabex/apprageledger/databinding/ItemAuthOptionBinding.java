/*
 * Binds the item_auth_option layout, a LinearLayout holding an icon, a radio button, a title and a
 * subtitle, to final typed fields. Both inflate overloads create the view without attaching it,
 * optionally add it to the parent, and pass it to bind. bind looks up each child by ID in a fixed
 * order and fails on the first one missing, so a returned binding always has every field set.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class ItemAuthOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView authOptionIcon;

  @NonNull
  public final RadioButton authOptionRadio;

  @NonNull
  public final TextView authOptionSubtitle;

  @NonNull
  public final TextView authOptionTitle;

  private ItemAuthOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView authOptionIcon,
      @NonNull RadioButton authOptionRadio, @NonNull TextView authOptionSubtitle,
      @NonNull TextView authOptionTitle) {
    this.rootView = rootView;
    this.authOptionIcon = authOptionIcon;
    this.authOptionRadio = authOptionRadio;
    this.authOptionSubtitle = authOptionSubtitle;
    this.authOptionTitle = authOptionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets parent supply layout params while inflate still
    // returns the new root, not parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.item_auth_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuthOptionBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id holding the lookup that failed; for example, a layout
    // without the radio makes the message name auth_option_radio even though the icon was found,
    // and later IDs are never checked.
    missingId: {
      id = R.id.auth_option_icon;
      ImageView authOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (authOptionIcon == null) {
        break missingId;
      }

      id = R.id.auth_option_radio;
      RadioButton authOptionRadio = ViewBindings.findChildViewById(rootView, id);
      if (authOptionRadio == null) {
        break missingId;
      }

      id = R.id.auth_option_subtitle;
      TextView authOptionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (authOptionSubtitle == null) {
        break missingId;
      }

      id = R.id.auth_option_title;
      TextView authOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (authOptionTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; another root type throws
      // ClassCastException.
      return new ItemAuthOptionBinding((LinearLayout) rootView, authOptionIcon, authOptionRadio,
          authOptionSubtitle, authOptionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

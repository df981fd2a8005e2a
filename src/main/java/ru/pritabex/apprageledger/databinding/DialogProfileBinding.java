/*
 * Binds the profile dialog's message text and its three buttons, for backup, identity and sync, to
 * final fields of one object. inflate creates R.layout.dialog_profile and passes the root to bind.
 * bind finds the four ids beneath that root and constructs the object only if all of them exist;
 * otherwise it throws with the missing id's name.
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

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

public final class DialogProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set once in the constructor and never reassigned, like every field here; each button is the
   * same instance that sits in the root's view tree.
   */
  @NonNull
  public final MaterialButton profileBackupButton;

  @NonNull
  public final MaterialButton profileIdentityButton;

  @NonNull
  public final TextView profileMessage;

  @NonNull
  public final MaterialButton profileSyncButton;

  private DialogProfileBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton profileBackupButton,
      @NonNull MaterialButton profileIdentityButton, @NonNull TextView profileMessage,
      @NonNull MaterialButton profileSyncButton) {
    this.rootView = rootView;
    this.profileBackupButton = profileBackupButton;
    this.profileIdentityButton = profileIdentityButton;
    this.profileMessage = profileMessage;
    this.profileSyncButton = profileSyncButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_profile, parent, false);
    // A true flag with a null parent fails on addView, so callers passing no parent must pass
    // false, as the one-argument inflate does.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported in the exception.
    int id;
    // The order of checks is backup, identity, message, sync; when several views are missing, the
    // exception names the earliest in that order.
    missingId: {
      id = R.id.profile_backup_button;
      MaterialButton profileBackupButton = ViewBindings.findChildViewById(rootView, id);
      if (profileBackupButton == null) {
        break missingId;
      }

      id = R.id.profile_identity_button;
      MaterialButton profileIdentityButton = ViewBindings.findChildViewById(rootView, id);
      if (profileIdentityButton == null) {
        break missingId;
      }

      id = R.id.profile_message;
      TextView profileMessage = ViewBindings.findChildViewById(rootView, id);
      if (profileMessage == null) {
        break missingId;
      }

      id = R.id.profile_sync_button;
      MaterialButton profileSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (profileSyncButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new DialogProfileBinding((LinearLayout) rootView, profileBackupButton, profileIdentityButton,
          profileMessage, profileSyncButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the activity_challenge_detail layout: five text views, the
 * join button and the ScrollView root. Both inflate methods build the tree and pass its root to
 * bind. bind looks up each required child by ID, and only when all are found does it call the
 * private constructor, so an instance always holds every view. Fields are final and set once, and
 * the root is held twice, as rootView and challengeDetailRoot. A missing child stops binding with
 * an exception that names that view's resource ID.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

public final class ActivityChallengeDetailBinding implements ViewBinding {
  /**
   * Same object as challengeDetailRoot; getRoot returns it so the caller can attach the whole
   * tree.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView challengeDetailAccount;

  @NonNull
  public final TextView challengeDetailDays;

  @NonNull
  public final TextView challengeDetailDescription;

  @NonNull
  public final ScrollView challengeDetailRoot;

  @NonNull
  public final TextView challengeDetailStatus;

  @NonNull
  public final TextView challengeDetailTitle;

  @NonNull
  public final MaterialButton challengeJoin;

  private ActivityChallengeDetailBinding(@NonNull ScrollView rootView,
      @NonNull TextView challengeDetailAccount, @NonNull TextView challengeDetailDays,
      @NonNull TextView challengeDetailDescription, @NonNull ScrollView challengeDetailRoot,
      @NonNull TextView challengeDetailStatus, @NonNull TextView challengeDetailTitle,
      @NonNull MaterialButton challengeJoin) {
    this.rootView = rootView;
    this.challengeDetailAccount = challengeDetailAccount;
    this.challengeDetailDays = challengeDetailDays;
    this.challengeDetailDescription = challengeDetailDescription;
    this.challengeDetailRoot = challengeDetailRoot;
    this.challengeDetailStatus = challengeDetailStatus;
    this.challengeDetailTitle = challengeDetailTitle;
    this.challengeJoin = challengeJoin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChallengeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against one and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChallengeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so root itself is returned and parent only supplies layout
    // params. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_challenge_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChallengeDetailBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    // Any break skips the return and reaches the error path with id still set to the lookup that
    // failed.
    missingId: {
      id = R.id.challenge_detail_account;
      TextView challengeDetailAccount = ViewBindings.findChildViewById(rootView, id);
      if (challengeDetailAccount == null) {
        break missingId;
      }

      id = R.id.challenge_detail_days;
      TextView challengeDetailDays = ViewBindings.findChildViewById(rootView, id);
      if (challengeDetailDays == null) {
        break missingId;
      }

      id = R.id.challenge_detail_description;
      TextView challengeDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (challengeDetailDescription == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and this throws ClassCastException if it is not a
      // ScrollView. The three lookups above run first, so a missing view among them is reported
      // before a wrong root type.
      ScrollView challengeDetailRoot = (ScrollView) rootView;

      id = R.id.challenge_detail_status;
      TextView challengeDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (challengeDetailStatus == null) {
        break missingId;
      }

      id = R.id.challenge_detail_title;
      TextView challengeDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (challengeDetailTitle == null) {
        break missingId;
      }

      id = R.id.challenge_join;
      MaterialButton challengeJoin = ViewBindings.findChildViewById(rootView, id);
      if (challengeJoin == null) {
        break missingId;
      }

      return new ActivityChallengeDetailBinding((ScrollView) rootView, challengeDetailAccount,
          challengeDetailDays, challengeDetailDescription, challengeDetailRoot,
          challengeDetailStatus, challengeDetailTitle, challengeJoin);
    }
    // Turns the int into a full name of the form package:id/entry, for example one ending
    // id/challenge_join when the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

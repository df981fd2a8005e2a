/*
 * Binds the item_challenge layout, a LinearLayout holding four TextViews for days, short text,
 * status and title. The inflate overloads build the row, attach it only when asked and return
 * through bind. bind resolves the four children in a fixed order, stops at the first missing one
 * and reports it by resource name; the resulting binding exposes the views as final fields and
 * getRoot as the LinearLayout.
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

import ru.pritabex.apprageledger.R;

public final class ItemChallengeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView challengeDays;

  @NonNull
  public final TextView challengeShort;

  @NonNull
  public final TextView challengeStatus;

  @NonNull
  public final TextView challengeTitle;

  private ItemChallengeBinding(@NonNull LinearLayout rootView, @NonNull TextView challengeDays,
      @NonNull TextView challengeShort, @NonNull TextView challengeStatus,
      @NonNull TextView challengeTitle) {
    this.rootView = rootView;
    this.challengeDays = challengeDays;
    this.challengeShort = challengeShort;
    this.challengeStatus = challengeStatus;
    this.challengeTitle = challengeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the row itself for bind; parent is still passed
    // to supply layout params.
    View root = inflater.inflate(R.layout.item_challenge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChallengeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The lookups run days, short, status, title; if both challenge_status and challenge_title
    // were absent, only challenge_status would be reported, since id still holds it at the break.
    missingId: {
      id = R.id.challenge_days;
      TextView challengeDays = ViewBindings.findChildViewById(rootView, id);
      if (challengeDays == null) {
        break missingId;
      }

      id = R.id.challenge_short;
      TextView challengeShort = ViewBindings.findChildViewById(rootView, id);
      if (challengeShort == null) {
        break missingId;
      }

      id = R.id.challenge_status;
      TextView challengeStatus = ViewBindings.findChildViewById(rootView, id);
      if (challengeStatus == null) {
        break missingId;
      }

      id = R.id.challenge_title;
      TextView challengeTitle = ViewBindings.findChildViewById(rootView, id);
      if (challengeTitle == null) {
        break missingId;
      }

      // All four lookups succeeded; the root is cast to LinearLayout, which throws
      // ClassCastException for another root type.
      return new ItemChallengeBinding((LinearLayout) rootView, challengeDays, challengeShort,
          challengeStatus, challengeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

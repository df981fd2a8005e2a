/*
 * Binds the activity_challenges layout, a LinearLayout root that holds one RecyclerView. Inflation
 * hands the root to bind, which requires the challenges_list child and casts the root before
 * constructing, so rootView and challengesRoot end up as the same object.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class ActivityChallengesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView challengesList;

  @NonNull
  public final LinearLayout challengesRoot;

  private ActivityChallengesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView challengesList, @NonNull LinearLayout challengesRoot) {
    this.rootView = rootView;
    this.challengesList = challengesList;
    this.challengesRoot = challengesRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChallengesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChallengesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root. With attachToParent true,
    // parent must be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_challenges, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChallengesBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    missingId: {
      // This is the only lookup, so whenever the error path runs, id names challenges_list.
      id = R.id.challenges_list;
      RecyclerView challengesList = ViewBindings.findChildViewById(rootView, id);
      if (challengesList == null) {
        break missingId;
      }

      // Throws ClassCastException, not the missing-view exception, if the layout root is not a
      // LinearLayout.
      LinearLayout challengesRoot = (LinearLayout) rootView;

      return new ActivityChallengesBinding((LinearLayout) rootView, challengesList,
          challengesRoot);
    }
    // Only reached after the break above; the resource name, not the raw int, goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the activity_splash layout and exposes its LinearLayout root and a single
 * progress bar as typed fields. Both inflate overloads end in bind, the only creator of instances.
 * bind requires splash_sync_progress below the root and names that id in a NullPointerException if
 * it is absent.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from the root view in bind, so it is the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout splashRoot;

  @NonNull
  public final ProgressBar splashSyncProgress;

  private ActivitySplashBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout splashRoot, @NonNull ProgressBar splashSyncProgress) {
    this.rootView = rootView;
    this.splashRoot = splashRoot;
    this.splashSyncProgress = splashSyncProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so root is the layout's own top view; attaching below needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Cast first, so a root that is not a LinearLayout throws ClassCastException before the
      // progress bar is looked up.
      LinearLayout splashRoot = (LinearLayout) rootView;

      // The only lookup, so the exception below can only ever name splash_sync_progress.
      id = R.id.splash_sync_progress;
      ProgressBar splashSyncProgress = ViewBindings.findChildViewById(rootView, id);
      if (splashSyncProgress == null) {
        break missingId;
      }

      return new ActivitySplashBinding((LinearLayout) rootView, splashRoot, splashSyncProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

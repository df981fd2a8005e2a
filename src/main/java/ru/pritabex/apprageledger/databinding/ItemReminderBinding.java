/*
 * Binds the item_reminder layout, whose root LinearLayout also serves as reminderRow, plus a
 * reminderTime TextView found by ID. The inflate overloads inflate, optionally attach and call
 * bind, which throws naming reminder_time if that view is absent.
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

public final class ItemReminderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout reminderRow;

  @NonNull
  public final TextView reminderTime;

  private ItemReminderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout reminderRow,
      @NonNull TextView reminderTime) {
    this.rootView = rootView;
    this.reminderRow = reminderRow;
    this.reminderTime = reminderTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view the row itself; a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.item_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReminderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      // The row is the root itself, so reminderRow and getRoot return the same object; this cast
      // runs before any lookup and throws ClassCastException for a non-LinearLayout root.
      LinearLayout reminderRow = (LinearLayout) rootView;

      id = R.id.reminder_time;
      TextView reminderTime = ViewBindings.findChildViewById(rootView, id);
      if (reminderTime == null) {
        break missingId;
      }

      return new ItemReminderBinding((LinearLayout) rootView, reminderRow, reminderTime);
    }
    // id can only hold reminder_time here, since that is the single lookup that breaks out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

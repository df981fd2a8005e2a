/*
 * Binds the two WheelPicker views of the reminder settings layout, one for days and one for the
 * hour, as final fields. inflate builds R.layout.dialog_reminder_settings and sends the root to
 * bind, which must find both pickers below it before constructing the object.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.itheima.wheelpicker.WheelPicker;

import ru.pritabex.apprageledger.R;

public final class DialogReminderSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the WheelPicker view exactly as found in the tree; no data or selection is set on it
   * here.
   */
  @NonNull
  public final WheelPicker reminderDaysPicker;

  @NonNull
  public final WheelPicker reminderHourPicker;

  private DialogReminderSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull WheelPicker reminderDaysPicker, @NonNull WheelPicker reminderHourPicker) {
    this.rootView = rootView;
    this.reminderDaysPicker = reminderDaysPicker;
    this.reminderHourPicker = reminderHourPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReminderSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReminderSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_reminder_settings, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReminderSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported in the exception.
    int id;
    // reminder_days_picker is checked before reminder_hour_picker, so if both are absent the
    // message names the days picker.
    missingId: {
      id = R.id.reminder_days_picker;
      WheelPicker reminderDaysPicker = ViewBindings.findChildViewById(rootView, id);
      if (reminderDaysPicker == null) {
        break missingId;
      }

      id = R.id.reminder_hour_picker;
      WheelPicker reminderHourPicker = ViewBindings.findChildViewById(rootView, id);
      if (reminderHourPicker == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other root type makes this cast throw.
      return new DialogReminderSettingsBinding((LinearLayout) rootView, reminderDaysPicker,
          reminderHourPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_change_date layout, a LinearLayout with three text buttons, a day-of-week
 * container and four wheel pickers, to typed final fields. The two inflate methods inflate the
 * layout and forward its root to bind. bind searches for the eight children in a fixed order and
 * builds the binding only if all are present; the first missing one aborts the search and is named
 * in the exception. The day, month and year pickers are library WheelPicker instances, while the
 * day-of-week picker is the NonScrollableWheelPicker type.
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

import com.itheima.wheelpicker.WheelPicker;

import ru.pritabex.apprageledger.R;
import ru.pritabex.apprageledger.views.NonScrollableWheelPicker;

public final class FragmentChangeDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three btn fields are typed as TextView, so any click handling is set on text views rather
   * than on Button instances.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnChoose;

  @NonNull
  public final TextView btnToday;

  @NonNull
  public final LinearLayout dayOfWeekContainer;

  /**
   * Declared as NonScrollableWheelPicker rather than WheelPicker, so the layout must use that
   * exact class for this ID, or bind fails on the assignment cast.
   */
  @NonNull
  public final NonScrollableWheelPicker dayOfWeekPicker;

  @NonNull
  public final WheelPicker dayPicker;

  @NonNull
  public final WheelPicker monthPicker;

  @NonNull
  public final WheelPicker yearPicker;

  /**
   * Private, reachable only from bind, which guarantees none of the eight views is null.
   */
  private FragmentChangeDateBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnChoose, @NonNull TextView btnToday,
      @NonNull LinearLayout dayOfWeekContainer,
      @NonNull NonScrollableWheelPicker dayOfWeekPicker, @NonNull WheelPicker dayPicker,
      @NonNull WheelPicker monthPicker, @NonNull WheelPicker yearPicker) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnChoose = btnChoose;
    this.btnToday = btnToday;
    this.dayOfWeekContainer = dayOfWeekContainer;
    this.dayOfWeekPicker = dayOfWeekPicker;
    this.dayPicker = dayPicker;
    this.monthPicker = monthPicker;
    this.yearPicker = yearPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller receives a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; a true attachToParent leads to the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_change_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeDateBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so once the block is left, id is the ID that was not found.
    int id;
    // A labelled block replaces eight nested ifs: any null result breaks out, and the code after
    // the block throws. If btnToday and yearPicker were both absent, btnToday would be reported,
    // because it is looked up third and yearPicker last.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnChoose;
      TextView btnChoose = ViewBindings.findChildViewById(rootView, id);
      if (btnChoose == null) {
        break missingId;
      }

      id = R.id.btnToday;
      TextView btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.dayOfWeekContainer;
      LinearLayout dayOfWeekContainer = ViewBindings.findChildViewById(rootView, id);
      if (dayOfWeekContainer == null) {
        break missingId;
      }

      id = R.id.dayOfWeekPicker;
      // The result is cast on assignment to NonScrollableWheelPicker; a plain WheelPicker with
      // this ID throws ClassCastException here rather than being bound.
      NonScrollableWheelPicker dayOfWeekPicker = ViewBindings.findChildViewById(rootView, id);
      if (dayOfWeekPicker == null) {
        break missingId;
      }

      id = R.id.dayPicker;
      WheelPicker dayPicker = ViewBindings.findChildViewById(rootView, id);
      if (dayPicker == null) {
        break missingId;
      }

      id = R.id.monthPicker;
      WheelPicker monthPicker = ViewBindings.findChildViewById(rootView, id);
      if (monthPicker == null) {
        break missingId;
      }

      id = R.id.yearPicker;
      WheelPicker yearPicker = ViewBindings.findChildViewById(rootView, id);
      if (yearPicker == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the cast requires the root handed to bind to
      // be a LinearLayout.
      return new FragmentChangeDateBinding((LinearLayout) rootView, btnCancel, btnChoose, btnToday,
          dayOfWeekContainer, dayOfWeekPicker, dayPicker, monthPicker, yearPicker);
    }
    // Builds the message from the full resource name of the ID that failed, so the exception names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

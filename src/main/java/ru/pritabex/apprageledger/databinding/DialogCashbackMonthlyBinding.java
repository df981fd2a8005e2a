/*
 * Wraps the dialog_cashback_monthly layout, holding two TextViews and two WheelPicker views under
 * a LinearLayout root. Inflating and binding share one path: inflate produces the root view, and
 * bind looks up each of the four children by id before calling the private constructor, throwing
 * if one is absent.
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

public final class DialogCashbackMonthlyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cashbackBtnCancel;

  @NonNull
  public final TextView cashbackBtnChoose;

  @NonNull
  public final WheelPicker cashbackDayPicker;

  @NonNull
  public final WheelPicker cashbackHourPicker;

  private DialogCashbackMonthlyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cashbackBtnCancel, @NonNull TextView cashbackBtnChoose,
      @NonNull WheelPicker cashbackDayPicker, @NonNull WheelPicker cashbackHourPicker) {
    this.rootView = rootView;
    this.cashbackBtnCancel = cashbackBtnCancel;
    this.cashbackBtnChoose = cashbackBtnChoose;
    this.cashbackDayPicker = cashbackDayPicker;
    this.cashbackHourPicker = cashbackHourPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCashbackMonthlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCashbackMonthlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done with addView after inflation rather than by the inflater, so the view
    // passed to bind is always the layout root and never the parent.
    View root = inflater.inflate(R.layout.dialog_cashback_monthly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCashbackMonthlyBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: cancel, choose, day picker, hour picker. If the day picker is
    // absent, id still equals R.id.cashback_day_picker at the break and the hour picker is never
    // searched.
    missingId: {
      id = R.id.cashback_btn_cancel;
      TextView cashbackBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (cashbackBtnCancel == null) {
        break missingId;
      }

      id = R.id.cashback_btn_choose;
      TextView cashbackBtnChoose = ViewBindings.findChildViewById(rootView, id);
      if (cashbackBtnChoose == null) {
        break missingId;
      }

      id = R.id.cashback_day_picker;
      WheelPicker cashbackDayPicker = ViewBindings.findChildViewById(rootView, id);
      if (cashbackDayPicker == null) {
        break missingId;
      }

      id = R.id.cashback_hour_picker;
      WheelPicker cashbackHourPicker = ViewBindings.findChildViewById(rootView, id);
      if (cashbackHourPicker == null) {
        break missingId;
      }

      return new DialogCashbackMonthlyBinding((LinearLayout) rootView, cashbackBtnCancel,
          cashbackBtnChoose, cashbackDayPicker, cashbackHourPicker);
    }
    // getResourceName turns the numeric id into a readable name for the exception message; the
    // exception type is NullPointerException even though no null was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the dialog_tracked_subscription layout, whose root is a
 * ScrollView. Both inflate methods end in bind, and a caller that already has an inflated root can
 * call bind directly. bind looks up all nine required children by resource ID and builds the
 * binding through the private constructor only when every one is found; otherwise it throws before
 * any object exists. After that, callers read the public final fields and place getRoot() wherever
 * the form is shown.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class DialogTrackedSubscriptionBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and handed out only through getRoot, which returns it
   * already typed as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText trackedCategoryInput;

  @NonNull
  public final TextInputEditText trackedNextInput;

  @NonNull
  public final TextInputEditText trackedNotesInput;

  /**
   * Unlike the other inputs, this field is a MaterialAutoCompleteTextView, so code that fills or
   * reads the period works with an auto-complete text field rather than a plain edit box.
   */
  @NonNull
  public final MaterialAutoCompleteTextView trackedPeriodInput;

  /**
   * Only the period and title fields expose their TextInputLayout wrappers, so settings made on
   * the wrapper, such as error or hint text, can be reached for these two fields without searching
   * the tree.
   */
  @NonNull
  public final TextInputLayout trackedPeriodLayout;

  @NonNull
  public final TextInputEditText trackedPriceInput;

  @NonNull
  public final TextInputEditText trackedStartInput;

  @NonNull
  public final TextInputEditText trackedTitleInput;

  @NonNull
  public final TextInputLayout trackedTitleLayout;

  /**
   * Private, so a binding can only come from bind, which has already checked that none of these
   * arguments is null.
   */
  private DialogTrackedSubscriptionBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText trackedCategoryInput,
      @NonNull TextInputEditText trackedNextInput, @NonNull TextInputEditText trackedNotesInput,
      @NonNull MaterialAutoCompleteTextView trackedPeriodInput,
      @NonNull TextInputLayout trackedPeriodLayout,
      @NonNull TextInputEditText trackedPriceInput, @NonNull TextInputEditText trackedStartInput,
      @NonNull TextInputEditText trackedTitleInput, @NonNull TextInputLayout trackedTitleLayout) {
    this.rootView = rootView;
    this.trackedCategoryInput = trackedCategoryInput;
    this.trackedNextInput = trackedNextInput;
    this.trackedNotesInput = trackedNotesInput;
    this.trackedPeriodInput = trackedPeriodInput;
    this.trackedPeriodLayout = trackedPeriodLayout;
    this.trackedPriceInput = trackedPriceInput;
    this.trackedStartInput = trackedStartInput;
    this.trackedTitleInput = trackedTitleInput;
    this.trackedTitleLayout = trackedTitleLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackedSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes get no container LayoutParams, and the
    // view stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackedSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies LayoutParams here, and
    // the explicit addView below does any attaching. If attachToParent is true, parent must not be
    // null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.dialog_tracked_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackedSubscriptionBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a break it names exactly the view
    // that was not found.
    int id;
    // The first null lookup leaves this labelled block and skips the rest. If both
    // tracked_category_input and tracked_title_layout were absent, only tracked_category_input
    // would be reported, because it is checked first.
    missingId: {
      id = R.id.tracked_category_input;
      TextInputEditText trackedCategoryInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedCategoryInput == null) {
        break missingId;
      }

      id = R.id.tracked_next_input;
      TextInputEditText trackedNextInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedNextInput == null) {
        break missingId;
      }

      id = R.id.tracked_notes_input;
      TextInputEditText trackedNotesInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedNotesInput == null) {
        break missingId;
      }

      id = R.id.tracked_period_input;
      // The result is cast to the declared type on assignment. A view that has this ID but is
      // another class fails with ClassCastException instead of reaching the binding.
      MaterialAutoCompleteTextView trackedPeriodInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedPeriodInput == null) {
        break missingId;
      }

      id = R.id.tracked_period_layout;
      TextInputLayout trackedPeriodLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackedPeriodLayout == null) {
        break missingId;
      }

      id = R.id.tracked_price_input;
      TextInputEditText trackedPriceInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedPriceInput == null) {
        break missingId;
      }

      id = R.id.tracked_start_input;
      TextInputEditText trackedStartInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedStartInput == null) {
        break missingId;
      }

      id = R.id.tracked_title_input;
      TextInputEditText trackedTitleInput = ViewBindings.findChildViewById(rootView, id);
      if (trackedTitleInput == null) {
        break missingId;
      }

      id = R.id.tracked_title_layout;
      TextInputLayout trackedTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackedTitleLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast requires the root passed to bind to
      // be a ScrollView and throws ClassCastException otherwise.
      return new DialogTrackedSubscriptionBinding((ScrollView) rootView, trackedCategoryInput,
          trackedNextInput, trackedNotesInput, trackedPeriodInput, trackedPeriodLayout,
          trackedPriceInput, trackedStartInput, trackedTitleInput, trackedTitleLayout);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the view the layout lacks rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

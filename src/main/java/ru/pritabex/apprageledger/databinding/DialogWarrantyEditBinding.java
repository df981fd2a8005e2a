/*
 * Gives typed access to the ten input views of the dialog_warranty_edit layout, rooted in a
 * ScrollView. inflate builds the view tree and passes its root to bind. bind finds each required
 * child in a fixed order and either returns a fully populated binding or throws a
 * NullPointerException that names the first missing ID. Each field is final and set once in the
 * private constructor, so a binding always refers to the one tree it was built from.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class DialogWarrantyEditBinding implements ViewBinding {
  /**
   * getRoot returns this exact instance, so whatever the caller attaches or shows is the same tree
   * the input fields belong to.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText warrantyCategoryInput;

  @NonNull
  public final TextInputEditText warrantyEndInput;

  @NonNull
  public final TextInputEditText warrantyModelInput;

  @NonNull
  public final TextInputEditText warrantyNotesInput;

  @NonNull
  public final TextInputEditText warrantyPriceInput;

  @NonNull
  public final TextInputEditText warrantySerialInput;

  @NonNull
  public final TextInputEditText warrantyStartInput;

  @NonNull
  public final TextInputEditText warrantyStoreInput;

  @NonNull
  public final TextInputEditText warrantyTitleInput;

  /**
   * The title is the only entry whose TextInputLayout wrapper is exposed. The other nine entries
   * are bare TextInputEditText references, so wrapper-level settings such as error text are
   * reachable here only for the title.
   */
  @NonNull
  public final TextInputLayout warrantyTitleLayout;

  private DialogWarrantyEditBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText warrantyCategoryInput,
      @NonNull TextInputEditText warrantyEndInput, @NonNull TextInputEditText warrantyModelInput,
      @NonNull TextInputEditText warrantyNotesInput,
      @NonNull TextInputEditText warrantyPriceInput,
      @NonNull TextInputEditText warrantySerialInput,
      @NonNull TextInputEditText warrantyStartInput,
      @NonNull TextInputEditText warrantyStoreInput,
      @NonNull TextInputEditText warrantyTitleInput,
      @NonNull TextInputLayout warrantyTitleLayout) {
    this.rootView = rootView;
    this.warrantyCategoryInput = warrantyCategoryInput;
    this.warrantyEndInput = warrantyEndInput;
    this.warrantyModelInput = warrantyModelInput;
    this.warrantyNotesInput = warrantyNotesInput;
    this.warrantyPriceInput = warrantyPriceInput;
    this.warrantySerialInput = warrantySerialInput;
    this.warrantyStartInput = warrantyStartInput;
    this.warrantyStoreInput = warrantyStoreInput;
    this.warrantyTitleInput = warrantyTitleInput;
    this.warrantyTitleLayout = warrantyTitleLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWarrantyEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the result is a detached tree the caller
    // must place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWarrantyEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call; when attachToParent is true, the addView below attaches
    // the view instead, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_warranty_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWarrantyEditBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up, so the throw after the block reports the right view
    // even though each lookup's local variable is out of scope there.
    int id;
    // The lookups run in the order category, end, model, notes, price, serial, start, store, title
    // input, and title layout. A layout missing both warranty_model_input and warranty_store_input
    // is reported as missing warranty_model_input, because that lookup comes first.
    missingId: {
      id = R.id.warranty_category_input;
      TextInputEditText warrantyCategoryInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyCategoryInput == null) {
        break missingId;
      }

      id = R.id.warranty_end_input;
      TextInputEditText warrantyEndInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyEndInput == null) {
        break missingId;
      }

      id = R.id.warranty_model_input;
      TextInputEditText warrantyModelInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyModelInput == null) {
        break missingId;
      }

      id = R.id.warranty_notes_input;
      TextInputEditText warrantyNotesInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyNotesInput == null) {
        break missingId;
      }

      id = R.id.warranty_price_input;
      TextInputEditText warrantyPriceInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyPriceInput == null) {
        break missingId;
      }

      id = R.id.warranty_serial_input;
      TextInputEditText warrantySerialInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantySerialInput == null) {
        break missingId;
      }

      id = R.id.warranty_start_input;
      TextInputEditText warrantyStartInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyStartInput == null) {
        break missingId;
      }

      id = R.id.warranty_store_input;
      TextInputEditText warrantyStoreInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyStoreInput == null) {
        break missingId;
      }

      id = R.id.warranty_title_input;
      TextInputEditText warrantyTitleInput = ViewBindings.findChildViewById(rootView, id);
      if (warrantyTitleInput == null) {
        break missingId;
      }

      id = R.id.warranty_title_layout;
      TextInputLayout warrantyTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (warrantyTitleLayout == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block. The cast requires the root view given
      // to bind to be a ScrollView and throws ClassCastException otherwise.
      return new DialogWarrantyEditBinding((ScrollView) rootView, warrantyCategoryInput,
          warrantyEndInput, warrantyModelInput, warrantyNotesInput, warrantyPriceInput,
          warrantySerialInput, warrantyStartInput, warrantyStoreInput, warrantyTitleInput,
          warrantyTitleLayout);
    }
    // Runs only after a break, when id still holds the ID of the first view that was not found;
    // its resource name becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_code layout, a LinearLayout holding a plain EditText and a title TextView, to
 * two typed fields. bind finds both children or throws a NullPointerException naming the first one
 * it could not find, so every binding returned has both fields set.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class FragmentCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain EditText rather than the TextInputEditText used in the other input layouts, so it has
   * no surrounding TextInputLayout that this binding exposes.
   */
  @NonNull
  public final EditText codeInput;

  @NonNull
  public final TextView codeTitleText;

  /**
   * Private; instances come only from bind, after both lookups have succeeded.
   */
  private FragmentCodeBinding(@NonNull LinearLayout rootView, @NonNull EditText codeInput,
      @NonNull TextView codeTitleText) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.codeTitleText = codeTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, giving a detached tree whose root has no container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // code_input is checked before code_title_text, so a layout lacking both reports code_input.
      id = R.id.code_input;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.code_title_text;
      TextView codeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (codeTitleText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root class throws ClassCastException
      // here.
      return new FragmentCodeBinding((LinearLayout) rootView, codeInput, codeTitleText);
    }
    // id still holds the failing lookup's ID, which getResourceName converts into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

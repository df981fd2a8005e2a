/*
 * Binds the refinance dialog layout's rate input, term input and result text into final fields of
 * one object. inflate creates the tree from R.layout.dialog_credit_refinance and passes its root
 * to bind. bind looks up refinance_rate, refinance_result and refinance_term in that order and
 * builds the object only when all three exist.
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

import com.google.android.material.textfield.TextInputEditText;

import ru.pritabex.apprageledger.R;

public final class DialogCreditRefinanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText refinanceRate;

  @NonNull
  public final TextView refinanceResult;

  @NonNull
  public final TextInputEditText refinanceTerm;

  private DialogCreditRefinanceBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText refinanceRate, @NonNull TextView refinanceResult,
      @NonNull TextInputEditText refinanceTerm) {
    this.rootView = rootView;
    this.refinanceRate = refinanceRate;
    this.refinanceResult = refinanceResult;
    this.refinanceTerm = refinanceTerm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreditRefinanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreditRefinanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_credit_refinance, parent, false);
    // Passing true with a null parent throws, since addView is called on parent without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreditRefinanceBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported in the exception.
    int id;
    // Ids are checked in the order rate, result, term; the first one not found is the one named in
    // the exception.
    missingId: {
      id = R.id.refinance_rate;
      TextInputEditText refinanceRate = ViewBindings.findChildViewById(rootView, id);
      if (refinanceRate == null) {
        break missingId;
      }

      id = R.id.refinance_result;
      TextView refinanceResult = ViewBindings.findChildViewById(rootView, id);
      if (refinanceResult == null) {
        break missingId;
      }

      id = R.id.refinance_term;
      TextInputEditText refinanceTerm = ViewBindings.findChildViewById(rootView, id);
      if (refinanceTerm == null) {
        break missingId;
      }

      // Expects a LinearLayout root; any other root type fails this cast instead of reaching the
      // missing view message.
      return new DialogCreditRefinanceBinding((LinearLayout) rootView, refinanceRate, refinanceResult,
          refinanceTerm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

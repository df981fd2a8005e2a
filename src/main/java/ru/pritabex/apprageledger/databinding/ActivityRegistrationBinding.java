/*
 * Inflates or wraps the activity_registration layout and exposes its ConstraintLayout root and
 * eleven descendant views as typed final fields. These include input fields, password toggles, a
 * consent checkbox, a progress bar and a button. Both inflate overloads delegate to bind, which
 * performs all id lookups and is the only creator of instances. A missing view stops binding at
 * the first absent id and raises a NullPointerException naming it. The root cast happens partway
 * through, so its failure competes with later lookups.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class ActivityRegistrationBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot; reqistration holds the same reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText confirmPasswordReg;

  @NonNull
  public final TextInputLayout confirmPasswordToggle;

  @NonNull
  public final MaterialCheckBox consentCheck;

  @NonNull
  public final TextView consentOpenDocuments;

  @NonNull
  public final EditText emailReg;

  @NonNull
  public final LinearLayout groupReg;

  @NonNull
  public final EditText passwordReg;

  @NonNull
  public final TextInputLayout passwordToggleReg;

  @NonNull
  public final ProgressBar progressBarReg;

  @NonNull
  public final Button registrationButtonReg;

  /**
   * Assigned from the root view rather than found by id, so reqistration and getRoot() are one
   * object.
   */
  @NonNull
  public final ConstraintLayout reqistration;

  @NonNull
  public final EditText usernameReg;

  /**
   * Private; bind supplies every argument after confirming each view exists, so no validation
   * happens here.
   */
  private ActivityRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText confirmPasswordReg, @NonNull TextInputLayout confirmPasswordToggle,
      @NonNull MaterialCheckBox consentCheck, @NonNull TextView consentOpenDocuments,
      @NonNull EditText emailReg, @NonNull LinearLayout groupReg, @NonNull EditText passwordReg,
      @NonNull TextInputLayout passwordToggleReg, @NonNull ProgressBar progressBarReg,
      @NonNull Button registrationButtonReg, @NonNull ConstraintLayout reqistration,
      @NonNull EditText usernameReg) {
    this.rootView = rootView;
    this.confirmPasswordReg = confirmPasswordReg;
    this.confirmPasswordToggle = confirmPasswordToggle;
    this.consentCheck = consentCheck;
    this.consentOpenDocuments = consentOpenDocuments;
    this.emailReg = emailReg;
    this.groupReg = groupReg;
    this.passwordReg = passwordReg;
    this.passwordToggleReg = passwordToggleReg;
    this.progressBarReg = progressBarReg;
    this.registrationButtonReg = registrationButtonReg;
    this.reqistration = reqistration;
    this.usernameReg = usernameReg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the layout root; a supplied parent still
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    // Manual attach path, which requires parent to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after addView, so if binding throws, root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a null result breaks out with id identifying the missing
    // view; later views are not examined.
    missingId: {
      id = R.id.confirm_password_reg;
      EditText confirmPasswordReg = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordReg == null) {
        break missingId;
      }

      id = R.id.confirm_password_toggle;
      TextInputLayout confirmPasswordToggle = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordToggle == null) {
        break missingId;
      }

      id = R.id.consent_check;
      MaterialCheckBox consentCheck = ViewBindings.findChildViewById(rootView, id);
      if (consentCheck == null) {
        break missingId;
      }

      id = R.id.consent_open_documents;
      TextView consentOpenDocuments = ViewBindings.findChildViewById(rootView, id);
      if (consentOpenDocuments == null) {
        break missingId;
      }

      id = R.id.email_reg;
      EditText emailReg = ViewBindings.findChildViewById(rootView, id);
      if (emailReg == null) {
        break missingId;
      }

      id = R.id.group_reg;
      LinearLayout groupReg = ViewBindings.findChildViewById(rootView, id);
      if (groupReg == null) {
        break missingId;
      }

      id = R.id.password_reg;
      EditText passwordReg = ViewBindings.findChildViewById(rootView, id);
      if (passwordReg == null) {
        break missingId;
      }

      id = R.id.password_toggle_reg;
      TextInputLayout passwordToggleReg = ViewBindings.findChildViewById(rootView, id);
      if (passwordToggleReg == null) {
        break missingId;
      }

      id = R.id.progress_bar_reg;
      ProgressBar progressBarReg = ViewBindings.findChildViewById(rootView, id);
      if (progressBarReg == null) {
        break missingId;
      }

      id = R.id.registration_button_reg;
      Button registrationButtonReg = ViewBindings.findChildViewById(rootView, id);
      if (registrationButtonReg == null) {
        break missingId;
      }

      // Runs after ten lookups succeed; a root that is not a ConstraintLayout then throws
      // ClassCastException before username_reg is checked.
      ConstraintLayout reqistration = (ConstraintLayout) rootView;

      // Checked after the root cast, so its absence is reported only when the root type is
      // correct.
      id = R.id.username_reg;
      EditText usernameReg = ViewBindings.findChildViewById(rootView, id);
      if (usernameReg == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root is passed both as rootView and as
      // reqistration.
      return new ActivityRegistrationBinding((ConstraintLayout) rootView, confirmPasswordReg,
          confirmPasswordToggle, consentCheck, consentOpenDocuments, emailReg, groupReg,
          passwordReg, passwordToggleReg, progressBarReg, registrationButtonReg, reqistration,
          usernameReg);
    }
    // Example: if consent_check is absent, the two confirm-password lookups succeed, id holds
    // R.id.consent_check, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

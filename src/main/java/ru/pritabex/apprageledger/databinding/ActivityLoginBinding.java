/*
 * Inflates or wraps the activity_login layout and exposes the root and twelve of its descendant
 * views as typed final fields, so callers avoid repeated findViewById calls. Both inflate
 * overloads end in bind, which is the only path that builds an instance. bind resolves every
 * required id under the root, casts the root to ConstraintLayout, and throws if any id is absent.
 * The object holds plain references only, so its fields are valid only as long as the inflated
 * hierarchy they point into.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import ru.pritabex.apprageledger.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot; it is the same object stored in main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout groupLogin;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView loginSlogan;

  @NonNull
  public final RelativeLayout logoContainer;

  /**
   * Not found by id: bind stores the root view here, so main and getRoot() refer to one
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextInputLayout passwordToggleReg;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button registrationButton;

  @NonNull
  public final Button skip;

  @NonNull
  public final Button skipImg;

  @NonNull
  public final EditText username;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor just stores the references and validates nothing.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout groupLogin,
      @NonNull ImageView icon, @NonNull MaterialButton loginButton, @NonNull TextView loginSlogan,
      @NonNull RelativeLayout logoContainer, @NonNull ConstraintLayout main,
      @NonNull EditText password, @NonNull TextInputLayout passwordToggleReg,
      @NonNull ProgressBar progressBar, @NonNull Button registrationButton, @NonNull Button skip,
      @NonNull Button skipImg, @NonNull EditText username) {
    this.rootView = rootView;
    this.groupLogin = groupLogin;
    this.icon = icon;
    this.loginButton = loginButton;
    this.loginSlogan = loginSlogan;
    this.logoContainer = logoContainer;
    this.main = main;
    this.password = password;
    this.passwordToggleReg = passwordToggleReg;
    this.progressBar = progressBar;
    this.registrationButton = registrationButton;
    this.skip = skip;
    this.skipImg = skipImg;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller must place getRoot() into a window or
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater returns the layout root rather than parent; a given
    // parent still lets it build layout params for that root. Attaching is done by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if an id is missing the exception is thrown while root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null and breaks out of this
    // block, id still names the missing view. Only the first absent view, in this order, is
    // reported.
    missingId: {
      id = R.id.group_login;
      LinearLayout groupLogin = ViewBindings.findChildViewById(rootView, id);
      if (groupLogin == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_slogan;
      TextView loginSlogan = ViewBindings.findChildViewById(rootView, id);
      if (loginSlogan == null) {
        break missingId;
      }

      id = R.id.logo_container;
      RelativeLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      // Reached only after the five lookups above succeed; a root that is not a ConstraintLayout
      // then fails with ClassCastException rather than the missing-view exception.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_toggle_reg;
      TextInputLayout passwordToggleReg = ViewBindings.findChildViewById(rootView, id);
      if (passwordToggleReg == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.registration_button;
      Button registrationButton = ViewBindings.findChildViewById(rootView, id);
      if (registrationButton == null) {
        break missingId;
      }

      id = R.id.skip;
      Button skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.skip_img;
      Button skipImg = ViewBindings.findChildViewById(rootView, id);
      if (skipImg == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; the root is passed twice, as rootView
      // and as main.
      return new ActivityLoginBinding((ConstraintLayout) rootView, groupLogin, icon, loginButton,
          loginSlogan, logoContainer, main, password, passwordToggleReg, progressBar,
          registrationButton, skip, skipImg, username);
    }
    // Example: with login_slogan absent, the first four lookups succeed, id holds
    // R.id.login_slogan, and the message ends with its full resource name, such as
    // ru.pritabex.apprageledger:id/login_slogan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_documents layout, exposing the LinearLayout root and three buttons,
 * legalOfferButton, legalPrivacyButton and legalTermsButton, as final fields. inflate builds the
 * tree and hands its root to bind. bind casts the root, looks up the buttons in that order and
 * constructs an instance only when all three are present. A missing button ends binding with an
 * exception that names its resource ID.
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

import com.google.android.material.button.MaterialButton;

import ru.pritabex.apprageledger.R;

public final class ActivityDocumentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout documentsRoot;

  @NonNull
  public final MaterialButton legalOfferButton;

  @NonNull
  public final MaterialButton legalPrivacyButton;

  @NonNull
  public final MaterialButton legalTermsButton;

  /**
   * Private and unchecked: bind is the only caller and has already found every view.
   */
  private ActivityDocumentsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout documentsRoot, @NonNull MaterialButton legalOfferButton,
      @NonNull MaterialButton legalPrivacyButton, @NonNull MaterialButton legalTermsButton) {
    this.rootView = rootView;
    this.documentsRoot = documentsRoot;
    this.legalOfferButton = legalOfferButton;
    this.legalPrivacyButton = legalPrivacyButton;
    this.legalTermsButton = legalTermsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so root is what comes back; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    missingId: {
      // The root is cast rather than searched for, so ClassCastException follows if it is not a
      // LinearLayout.
      LinearLayout documentsRoot = (LinearLayout) rootView;

      // Buttons are checked in the order offer, privacy, terms; the first absent one is the one
      // reported.
      id = R.id.legal_offer_button;
      MaterialButton legalOfferButton = ViewBindings.findChildViewById(rootView, id);
      if (legalOfferButton == null) {
        break missingId;
      }

      id = R.id.legal_privacy_button;
      MaterialButton legalPrivacyButton = ViewBindings.findChildViewById(rootView, id);
      if (legalPrivacyButton == null) {
        break missingId;
      }

      id = R.id.legal_terms_button;
      MaterialButton legalTermsButton = ViewBindings.findChildViewById(rootView, id);
      if (legalTermsButton == null) {
        break missingId;
      }

      return new ActivityDocumentsBinding((LinearLayout) rootView, documentsRoot, legalOfferButton,
          legalPrivacyButton, legalTermsButton);
    }
    // Builds the message from the package:id/entry name, for example one ending
    // id/legal_terms_button when only that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

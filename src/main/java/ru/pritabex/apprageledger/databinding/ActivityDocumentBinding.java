/*
 * Binds the activity_document layout, exposing the LinearLayout root and its two text views,
 * documentTitle and documentText, as final fields. inflate builds the tree and passes its root to
 * bind. bind casts the root, looks up both children and constructs an instance only if both exist.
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

import ru.pritabex.apprageledger.R;

public final class ActivityDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout documentRoot;

  @NonNull
  public final TextView documentText;

  @NonNull
  public final TextView documentTitle;

  private ActivityDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout documentRoot, @NonNull TextView documentText,
      @NonNull TextView documentTitle) {
    this.rootView = rootView;
    this.documentRoot = documentRoot;
    this.documentText = documentText;
    this.documentTitle = documentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so root is the layout root; if attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.activity_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    missingId: {
      // Cast first, so a root of another type throws ClassCastException before either child is
      // looked up.
      LinearLayout documentRoot = (LinearLayout) rootView;

      // Text is looked up before title, so if both are missing the message names document_text.
      id = R.id.document_text;
      TextView documentText = ViewBindings.findChildViewById(rootView, id);
      if (documentText == null) {
        break missingId;
      }

      id = R.id.document_title;
      TextView documentTitle = ViewBindings.findChildViewById(rootView, id);
      if (documentTitle == null) {
        break missingId;
      }

      return new ActivityDocumentBinding((LinearLayout) rootView, documentRoot, documentText,
          documentTitle);
    }
    // Reached only through a break, with id still on the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

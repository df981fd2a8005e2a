/*
 * Wraps spinner_custom_item, a layout whose root is itself the only view, a TextView. There are no
 * child lookups. bind only checks for null and casts, and inflate builds the view and delegates to
 * bind. getRoot returns that TextView, so callers set spinner text on it directly.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.pritabex.apprageledger.R;

public final class SpinnerCustomItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private SpinnerCustomItemBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerCustomItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerCustomItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the TextView and not the parent. parent
        // must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.spinner_custom_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerCustomItemBinding bind(@NonNull View rootView) {
        // This explicit check yields a NullPointerException with the message "rootView" instead of
        // failing later. A non-null root that is not a TextView still fails at the cast with
        // ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SpinnerCustomItemBinding((TextView) rootView);
    }
}

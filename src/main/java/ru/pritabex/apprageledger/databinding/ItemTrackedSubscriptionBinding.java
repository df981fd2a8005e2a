/*
 * Binds the item_tracked_subscription row, a LinearLayout root holding five TextViews: bell, meta,
 * next-date, status and title. Callers either inflate a new row or pass an existing one to bind.
 * Both paths end in bind, which resolves every child once and stores them in final fields, so
 * later code can set text without repeated view searches. A row that lacks any of the five ids is
 * rejected with an exception instead of producing a partly filled binding.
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

public final class ItemTrackedSubscriptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView trackedBell;

    @NonNull
    public final TextView trackedMeta;

    @NonNull
    public final TextView trackedNext;

    @NonNull
    public final TextView trackedStatus;

    @NonNull
    public final TextView trackedTitle;

    private ItemTrackedSubscriptionBinding(@NonNull LinearLayout rootView,
            @NonNull TextView trackedBell, @NonNull TextView trackedMeta,
            @NonNull TextView trackedNext, @NonNull TextView trackedStatus,
            @NonNull TextView trackedTitle) {
        this.rootView = rootView;
        this.trackedBell = trackedBell;
        this.trackedMeta = trackedMeta;
        this.trackedNext = trackedNext;
        this.trackedStatus = trackedStatus;
        this.trackedTitle = trackedTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTrackedSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form for callers that place the row themselves. No parent is given, so no
        // parent LayoutParams are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTrackedSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the row itself. parent, when
        // non-null, still supplies LayoutParams for the row's layout attributes.
        View root = inflater.inflate(R.layout.item_tracked_subscription, parent, false);
        // If this is true, parent must not be null, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTrackedSubscriptionBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in a fixed order: bell, meta, next, status, title. Only the first
        // missing view is ever reported. If both tracked_meta and tracked_title are absent, the
        // exception names tracked_meta, because the break stops further searching.
        missingId: {
            id = R.id.tracked_bell;
            TextView trackedBell = ViewBindings.findChildViewById(rootView, id);
            if (trackedBell == null) {
                break missingId;
            }

            id = R.id.tracked_meta;
            TextView trackedMeta = ViewBindings.findChildViewById(rootView, id);
            if (trackedMeta == null) {
                break missingId;
            }

            id = R.id.tracked_next;
            TextView trackedNext = ViewBindings.findChildViewById(rootView, id);
            if (trackedNext == null) {
                break missingId;
            }

            id = R.id.tracked_status;
            TextView trackedStatus = ViewBindings.findChildViewById(rootView, id);
            if (trackedStatus == null) {
                break missingId;
            }

            id = R.id.tracked_title;
            TextView trackedTitle = ViewBindings.findChildViewById(rootView, id);
            if (trackedTitle == null) {
                break missingId;
            }

            // The root cast means bind accepts only a LinearLayout root. Any other view type fails
            // here with ClassCastException after all lookups have passed.
            return new ItemTrackedSubscriptionBinding((LinearLayout) rootView, trackedBell,
                    trackedMeta, trackedNext, trackedStatus, trackedTitle);
        }
        // id holds the value set just before the failed lookup. Every break is preceded by an
        // assignment, which is why id can be declared without an initial value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

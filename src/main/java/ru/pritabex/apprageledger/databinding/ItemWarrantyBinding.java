/*
 * Gives typed access to the views of the item_warranty row: a LinearLayout root with bell, dates,
 * meta, status and title TextViews. inflate creates the row from the layout, optionally adds it to
 * a parent, and always finishes in bind. bind fails fast if any of the five ids cannot be found
 * under the root. Once built, a binding exposes the same view instances for its whole life, so
 * code that recycles rows can keep the binding alongside the row and reuse it.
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

public final class ItemWarrantyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView warrantyBell;

    @NonNull
    public final TextView warrantyDates;

    @NonNull
    public final TextView warrantyMeta;

    @NonNull
    public final TextView warrantyStatus;

    @NonNull
    public final TextView warrantyTitle;

    private ItemWarrantyBinding(@NonNull LinearLayout rootView, @NonNull TextView warrantyBell,
            @NonNull TextView warrantyDates, @NonNull TextView warrantyMeta,
            @NonNull TextView warrantyStatus, @NonNull TextView warrantyTitle) {
        this.rootView = rootView;
        this.warrantyBell = warrantyBell;
        this.warrantyDates = warrantyDates;
        this.warrantyMeta = warrantyMeta;
        this.warrantyStatus = warrantyStatus;
        this.warrantyTitle = warrantyTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemWarrantyBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attachment. The returned row has no
        // LayoutParams from a parent until someone adds it to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemWarrantyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The false flag keeps the returned view the row itself, not the parent. That matters
        // because bind casts it to LinearLayout and searches its children.
        View root = inflater.inflate(R.layout.item_warranty, parent, false);
        // Attaching here, after inflation, has the same end result as asking the inflater to
        // attach, but bind still gets the row. parent must be non-null in this branch.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemWarrantyBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this labeled block early skips construction and falls through to the error path.
        // A normal exit cannot happen, because the block ends in a return. For example, a row
        // missing only warranty_status passes the bell, dates and meta checks, then breaks with id
        // = R.id.warranty_status.
        missingId: {
            id = R.id.warranty_bell;
            TextView warrantyBell = ViewBindings.findChildViewById(rootView, id);
            if (warrantyBell == null) {
                break missingId;
            }

            id = R.id.warranty_dates;
            TextView warrantyDates = ViewBindings.findChildViewById(rootView, id);
            if (warrantyDates == null) {
                break missingId;
            }

            id = R.id.warranty_meta;
            TextView warrantyMeta = ViewBindings.findChildViewById(rootView, id);
            if (warrantyMeta == null) {
                break missingId;
            }

            id = R.id.warranty_status;
            TextView warrantyStatus = ViewBindings.findChildViewById(rootView, id);
            if (warrantyStatus == null) {
                break missingId;
            }

            id = R.id.warranty_title;
            TextView warrantyTitle = ViewBindings.findChildViewById(rootView, id);
            if (warrantyTitle == null) {
                break missingId;
            }

            // The constructor is private, so this line and the inflate methods are the only way to
            // get a binding. As a result, every instance has all five views present.
            return new ItemWarrantyBinding((LinearLayout) rootView, warrantyBell, warrantyDates,
                    warrantyMeta, warrantyStatus, warrantyTitle);
        }
        // The message carries the resource's full name, not its integer value. The exception type
        // is NullPointerException, so callers catching missing views must catch that type.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a calendar day cell from recyclerview_day. The root is a ConstraintLayout, and it doubles
 * as dayLayout. Its children are a balance TextView, a day Button, a cell ImageView and a day
 * TextView. inflate builds the cell, optionally attaches it, and delegates to bind. bind resolves
 * the four children in a fixed order and returns a binding only when every one is present.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class RecyclerviewDayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView balanceText;

    @NonNull
    public final Button dayButton;

    @NonNull
    public final ImageView dayCell;

    @NonNull
    public final ConstraintLayout dayLayout;

    @NonNull
    public final TextView dayText;

    private RecyclerviewDayBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView balanceText, @NonNull Button dayButton, @NonNull ImageView dayCell,
            @NonNull ConstraintLayout dayLayout, @NonNull TextView dayText) {
        this.rootView = rootView;
        this.balanceText = balanceText;
        this.dayButton = dayButton;
        this.dayCell = dayCell;
        this.dayLayout = dayLayout;
        this.dayText = dayText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewDayBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the cell is returned detached and without parent LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewDayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the result is the cell, which bind then casts to
        // ConstraintLayout. parent only contributes LayoutParams.
        View root = inflater.inflate(R.layout.recyclerview_day, parent, false);
        if (attachToParent) {
            // Requires a non-null parent, because addView is called on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewDayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The order is balance_text, day_button, day_cell, day_text, and the first missing id
            // is the one reported. For example, a cell without day_button breaks with id =
            // R.id.day_button, and day_cell is never searched.
            id = R.id.balance_text;
            TextView balanceText = ViewBindings.findChildViewById(rootView, id);
            if (balanceText == null) {
                break missingId;
            }

            id = R.id.day_button;
            Button dayButton = ViewBindings.findChildViewById(rootView, id);
            if (dayButton == null) {
                break missingId;
            }

            id = R.id.day_cell;
            ImageView dayCell = ViewBindings.findChildViewById(rootView, id);
            if (dayCell == null) {
                break missingId;
            }

            // The root itself becomes dayLayout, with no lookup. A root that is not a
            // ConstraintLayout throws ClassCastException here, after the first three children were
            // found.
            ConstraintLayout dayLayout = (ConstraintLayout) rootView;

            id = R.id.day_text;
            TextView dayText = ViewBindings.findChildViewById(rootView, id);
            if (dayText == null) {
                break missingId;
            }

            // dayLayout and rootView are the same object, so getRoot() returns the dayLayout view.
            return new RecyclerviewDayBinding((ConstraintLayout) rootView, balanceText, dayButton,
                    dayCell, dayLayout, dayText);
        }
        // The resource name comes from the root's Resources, so it resolves to the id of the child
        // that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

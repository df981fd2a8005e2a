/*
 * Binds the month page layout recyclerview_month, whose ConstraintLayout root holds five children.
 * These are a RecyclerView for the days, a month title TextView, a RelativeLayout month group, a
 * return-to-current-day Button and a LinearLayout for the weekday row. Unlike the row bindings,
 * the root here is not exposed as a separate field, and every field comes from an id lookup.
 * inflate builds the tree and hands it to bind, which either returns a binding with all five
 * children or throws, naming the first absent one.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class RecyclerviewMonthBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView daysRecyclerView;

    @NonNull
    public final TextView month;

    @NonNull
    public final RelativeLayout monthGroup;

    @NonNull
    public final Button returnCurrentDay;

    @NonNull
    public final LinearLayout weekend;

    private RecyclerviewMonthBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView daysRecyclerView, @NonNull TextView month,
            @NonNull RelativeLayout monthGroup, @NonNull Button returnCurrentDay,
            @NonNull LinearLayout weekend) {
        this.rootView = rootView;
        this.daysRecyclerView = daysRecyclerView;
        this.month = month;
        this.monthGroup = monthGroup;
        this.returnCurrentDay = returnCurrentDay;
        this.weekend = weekend;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewMonthBinding inflate(@NonNull LayoutInflater inflater) {
        // A parentless inflate returns a detached page without parent LayoutParams. Whoever adds
        // it to a container supplies them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewMonthBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflater returns the page root, not the parent. bind
        // requires that root in order to cast it to ConstraintLayout.
        View root = inflater.inflate(R.layout.recyclerview_month, parent, false);
        if (attachToParent) {
            // addView is called on parent, so parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewMonthBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run from days_recycler_view to weekend, and each assigns id first. If
            // month_group and weekend are both absent, the break after month_group leaves id =
            // R.id.month_group, and weekend is never searched.
            id = R.id.days_recycler_view;
            RecyclerView daysRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (daysRecyclerView == null) {
                break missingId;
            }

            id = R.id.month;
            TextView month = ViewBindings.findChildViewById(rootView, id);
            if (month == null) {
                break missingId;
            }

            id = R.id.month_group;
            RelativeLayout monthGroup = ViewBindings.findChildViewById(rootView, id);
            if (monthGroup == null) {
                break missingId;
            }

            id = R.id.return_current_day;
            Button returnCurrentDay = ViewBindings.findChildViewById(rootView, id);
            if (returnCurrentDay == null) {
                break missingId;
            }

            id = R.id.weekend;
            // weekend is a LinearLayout here, so a view with this id of another type fails when
            // the found view is assigned, not with the missing-view message.
            LinearLayout weekend = ViewBindings.findChildViewById(rootView, id);
            if (weekend == null) {
                break missingId;
            }

            // Reached only after all five lookups succeed. The ConstraintLayout cast still fails
            // with ClassCastException if the root is some other layout.
            return new RecyclerviewMonthBinding((ConstraintLayout) rootView, daysRecyclerView, month,
                    monthGroup, returnCurrentDay, weekend);
        }
        // The integer id becomes a readable package:id/name string, so the exception shows which
        // child is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

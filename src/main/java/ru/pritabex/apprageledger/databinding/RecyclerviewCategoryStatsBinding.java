/*
 * Binds a category-statistics row from recyclerview_category_stats: a LinearLayout root, used as
 * rowCategoryStats, with date and sum TextViews. inflate builds the row and delegates to bind,
 * which casts the root and looks up the two text views by id. A binding is returned only if both
 * are present. Otherwise a NullPointerException names the first missing id.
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

public final class RecyclerviewCategoryStatsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout rowCategoryStats;

    @NonNull
    public final TextView statsDate;

    @NonNull
    public final TextView statsSum;

    private RecyclerviewCategoryStatsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout rowCategoryStats, @NonNull TextView statsDate,
            @NonNull TextView statsSum) {
        this.rootView = rootView;
        this.rowCategoryStats = rowCategoryStats;
        this.statsDate = statsDate;
        this.statsSum = statsSum;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewCategoryStatsBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the row has no parent LayoutParams when it is returned.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewCategoryStatsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the returned view is the row itself, and bind can cast it
        // to LinearLayout.
        View root = inflater.inflate(R.layout.recyclerview_category_stats, parent, false);
        if (attachToParent) {
            // parent must be non-null on this path, because addView is invoked on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewCategoryStatsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root is taken as rowCategoryStats without an id check. A non-LinearLayout root
            // throws ClassCastException here, before id is ever assigned.
            LinearLayout rowCategoryStats = (LinearLayout) rootView;

            // stats_date is checked before stats_sum. If both are missing, the message names
            // stats_date.
            id = R.id.stats_date;
            TextView statsDate = ViewBindings.findChildViewById(rootView, id);
            if (statsDate == null) {
                break missingId;
            }

            id = R.id.stats_sum;
            TextView statsSum = ViewBindings.findChildViewById(rootView, id);
            if (statsSum == null) {
                break missingId;
            }

            // The first two arguments are the same view, so getRoot() and rowCategoryStats are
            // interchangeable.
            return new RecyclerviewCategoryStatsBinding((LinearLayout) rootView, rowCategoryStats,
                    statsDate, statsSum);
        }
        // Every path to this line passes through an id assignment followed by a break, so id is
        // always set.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds one cash-flow row from recyclerview_cash_flow: a LinearLayout root with a description, a
 * sum, and repeat and scenario images. The root doubles as the rowCashFlow view. bind casts it in
 * the middle of the lookup sequence and finds the four children by id. Both inflate overloads
 * build the row and delegate to bind. Either a binding with all views set comes back, or an
 * exception names the first missing child.
 */
package ru.pritabex.apprageledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pritabex.apprageledger.R;

public final class RecyclerviewCashFlowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView desc;

    @NonNull
    public final ImageView repeatImg;

    @NonNull
    public final LinearLayout rowCashFlow;

    @NonNull
    public final ImageView scenarioImg;

    @NonNull
    public final TextView sum;

    private RecyclerviewCashFlowBinding(@NonNull LinearLayout rootView, @NonNull TextView desc,
            @NonNull ImageView repeatImg, @NonNull LinearLayout rowCashFlow,
            @NonNull ImageView scenarioImg, @NonNull TextView sum) {
        this.rootView = rootView;
        this.desc = desc;
        this.repeatImg = repeatImg;
        this.rowCashFlow = rowCashFlow;
        this.scenarioImg = scenarioImg;
        this.sum = sum;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewCashFlowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent gives a detached row without parent LayoutParams. A container
        // that receives it later decides its size.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewCashFlowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, when given, only lends LayoutParams, because attachToRoot is false. The inflater
        // therefore returns the row, which is what bind needs.
        View root = inflater.inflate(R.layout.recyclerview_cash_flow, parent, false);
        if (attachToParent) {
            // Only valid with a non-null parent, since addView is called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewCashFlowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups follow the order desc, repeat_img, scenario_img, sum. For example, a layout
            // missing both scenario_img and sum reports scenario_img, because the block is left at
            // the first failure.
            id = R.id.desc;
            TextView desc = ViewBindings.findChildViewById(rootView, id);
            if (desc == null) {
                break missingId;
            }

            id = R.id.repeat_img;
            ImageView repeatImg = ViewBindings.findChildViewById(rootView, id);
            if (repeatImg == null) {
                break missingId;
            }

            // This is not a lookup: the row root is used as rowCashFlow, and id keeps the last
            // value. The cast throws ClassCastException if the root is not a LinearLayout, even
            // though desc and repeat_img were already found.
            LinearLayout rowCashFlow = (LinearLayout) rootView;

            id = R.id.scenario_img;
            ImageView scenarioImg = ViewBindings.findChildViewById(rootView, id);
            if (scenarioImg == null) {
                break missingId;
            }

            id = R.id.sum;
            TextView sum = ViewBindings.findChildViewById(rootView, id);
            if (sum == null) {
                break missingId;
            }

            // rootView and rowCashFlow end up as the same object, so either field can be used to
            // reach the row.
            return new RecyclerviewCashFlowBinding((LinearLayout) rootView, desc, repeatImg,
                    rowCashFlow, scenarioImg, sum);
        }
        // id still holds the failed lookup's value, so the message names that child's resource,
        // not the root.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

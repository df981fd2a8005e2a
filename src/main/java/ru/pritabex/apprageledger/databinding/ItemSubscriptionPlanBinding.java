/*
 * Holds direct references to the child views of the item_subscription_plan row: a check image, a
 * name text and a price text inside a LinearLayout root. Both inflate overloads build the view
 * tree and pass it to bind. bind looks up each child by id and either returns a binding that holds
 * all of them or throws, naming the first id it could not find. The fields are final, so a binding
 * always points at the same views for its whole life.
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

public final class ItemSubscriptionPlanBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView subscriptionCheck;

    @NonNull
    public final TextView subscriptionName;

    @NonNull
    public final TextView subscriptionPrice;

    private ItemSubscriptionPlanBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView subscriptionCheck, @NonNull TextView subscriptionName,
            @NonNull TextView subscriptionPrice) {
        this.rootView = rootView;
        this.subscriptionCheck = subscriptionCheck;
        this.subscriptionName = subscriptionName;
        this.subscriptionPrice = subscriptionPrice;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can build matching LayoutParams. Attaching is left
        // to the next step because inflate returns the parent, not the row, when asked to attach,
        // and bind must receive the row.
        View root = inflater.inflate(R.layout.item_subscription_plan, parent, false);
        // Precondition: parent must be non-null whenever attachToParent is true, because addView
        // is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSubscriptionPlanBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a failed lookup breaks out with id still
        // naming that view. For example, if subscription_check is found but subscription_name is
        // not, the break leaves id = R.id.subscription_name.
        missingId: {
            id = R.id.subscription_check;
            ImageView subscriptionCheck = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionCheck == null) {
                break missingId;
            }

            id = R.id.subscription_name;
            TextView subscriptionName = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionName == null) {
                break missingId;
            }

            id = R.id.subscription_price;
            TextView subscriptionPrice = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionPrice == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed. The cast assumes the root is a
            // LinearLayout and throws ClassCastException otherwise.
            return new ItemSubscriptionPlanBinding((LinearLayout) rootView, subscriptionCheck,
                    subscriptionName, subscriptionPrice);
        }
        // getResourceName turns the numeric id into its package:type/entry form, so the message
        // ends in something like id/subscription_name rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

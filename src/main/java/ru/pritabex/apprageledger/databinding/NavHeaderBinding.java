/*
 * Binds the nav_header layout, a LinearLayout root with login, status and subscription TextViews.
 * bind treats the root itself as the navHeader view, so navHeader and the private rootView hold
 * the same object. Only the three TextViews are looked up by id. inflate creates the header,
 * optionally attaches it, and hands it to bind, which either returns a complete binding or throws,
 * naming the first missing id.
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

public final class NavHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout navHeader;

    @NonNull
    public final TextView navProfileLogin;

    @NonNull
    public final TextView navProfileStatus;

    @NonNull
    public final TextView navProfileSubscription;

    private NavHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout navHeader,
            @NonNull TextView navProfileLogin, @NonNull TextView navProfileStatus,
            @NonNull TextView navProfileSubscription) {
        this.rootView = rootView;
        this.navHeader = navHeader;
        this.navProfileLogin = navProfileLogin;
        this.navProfileStatus = navProfileStatus;
        this.navProfileSubscription = navProfileSubscription;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the header's own layout_* attributes are not turned into LayoutParams.
        // Whoever adds the header to a container supplies those.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here, so the result is always the header view. Attachment, if
        // wanted, is done on the next lines and requires a non-null parent.
        View root = inflater.inflate(R.layout.nav_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root is reused as navHeader rather than searched for by id, so there is no
            // missing-view check for it. A root that is not a LinearLayout throws
            // ClassCastException here, before any id is set.
            LinearLayout navHeader = (LinearLayout) rootView;

            // From here on, each id is written before its lookup, so a break always leaves id
            // naming the view that was not found. For example, an absent nav_profile_status stops
            // the search with id = R.id.nav_profile_status.
            id = R.id.nav_profile_login;
            TextView navProfileLogin = ViewBindings.findChildViewById(rootView, id);
            if (navProfileLogin == null) {
                break missingId;
            }

            id = R.id.nav_profile_status;
            TextView navProfileStatus = ViewBindings.findChildViewById(rootView, id);
            if (navProfileStatus == null) {
                break missingId;
            }

            id = R.id.nav_profile_subscription;
            TextView navProfileSubscription = ViewBindings.findChildViewById(rootView, id);
            if (navProfileSubscription == null) {
                break missingId;
            }

            // rootView and navHeader are passed as the same object, so getRoot() and the navHeader
            // field return one view.
            return new NavHeaderBinding((LinearLayout) rootView, navHeader, navProfileLogin,
                    navProfileStatus, navProfileSubscription);
        }
        // Reached only through a break, which always happens after id has been assigned.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binding helper for MainActivity. The constructor finds eight required views in the source view
 * and writes them into the activity's fields, then reads two dimension resources as pixel sizes.
 * unbind nulls the eight view fields so the activity no longer holds the views. unbind may run
 * only once, because a second call throws.
 */
package com.welrino.tags_for_promo.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welrino.tags_for_promo.view.widget.ActionsView;
import com.welrino.tags_for_promo.view.widget.LoadingDataView;
import com.welrino.tags_for_promo.view.widget.SearchView;
import com.welrino.tags_for_promo.view.widget.SocialsView;
import com.sunraylabs.tags_for_promo.R;

public final class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, so null means the bindings were already
     * released.
     */
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if an id is absent or the
        // view has another type, so the layout must contain all eight ids.
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_view, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
        target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
        target.actionsView = Utils.findRequiredViewAsType(source, R.id.actions_view, "field 'actionsView'", ActionsView.class);
        target.socialsView = Utils.findRequiredViewAsType(source, R.id.socials_view, "field 'socialsView'", SocialsView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingView'", LoadingDataView.class);

        // The dimensions are read through the source view's context. margin and minBannerHeight
        // are plain ints, and unbind leaves them alone.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.margin = res.getDimensionPixelSize(R.dimen.l_size);
        target.minBannerHeight = res.getDimensionPixelSize(R.dimen.xxxhp_size);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appBarLayout = null;
        target.toolbar = null;
        target.bottomContainer = null;
        target.bottomNavigationView = null;
        target.actionsView = null;
        target.socialsView = null;
        target.searchView = null;
        target.loadingView = null;
    }
}

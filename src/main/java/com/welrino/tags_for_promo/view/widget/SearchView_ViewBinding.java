/*
 * Binds SearchView's language, search and topic views from its layout and hooks the clean and
 * search buttons to onReset and onSearch. It also reads the l_size dimension into the view's
 * margin field. The two button views are kept in private fields so that unbind can detach their
 * click listeners. unbind clears every bound field and throws if it is called twice.
 */
package com.welrino.tags_for_promo.view.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.sunraylabs.tags_for_promo.R;

public final class SearchView_ViewBinding implements Unbinder {
  private SearchView target;

  /**
   * Kept apart from target.cleanButton because unbind nulls that field before it removes the
   * listener.
   */
  private View cleanButtonView;

  private View searchButtonView;

  public SearchView_ViewBinding(SearchView target, View source) {
    this.target = target;

    target.languagesLayout = Utils.findRequiredView(source, R.id.language_layout, "field 'languagesLayout'");
    target.languageRecyclerView = Utils.findRequiredViewAsType(source, R.id.language_recycler_view, "field 'languageRecyclerView'", RecyclerView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", RelativeLayout.class);
    target.searchLabel = Utils.findRequiredViewAsType(source, R.id.search_label, "field 'searchLabel'", TextView.class);
    target.flexBoxLayout = Utils.findRequiredViewAsType(source, R.id.search_flexbox_layout, "field 'flexBoxLayout'", FlexboxLayout.class);
    target.sectionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.sections_recycle_view, "field 'sectionsRecyclerView'", RecyclerView.class);
    target.topicsLabel = Utils.findRequiredViewAsType(source, R.id.topics_label, "field 'topicsLabel'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'editText'", AppCompatAutoCompleteTextView.class);
    View view;
    // The view is fetched untyped first so that one instance can be cast into the field and also
    // receive the listener. castView throws if the view is not a RectCheckView.
    view = Utils.findRequiredView(source, R.id.clean_button, "field 'cleanButton' and method 'onReset'");
    target.cleanButton = Utils.castView(view, R.id.clean_button, "field 'cleanButton'", RectCheckView.class);
    cleanButtonView = view;
    // The debouncing listener ignores clicks that arrive before the main thread runs again after
    // an accepted click, so rapid double taps produce one onReset call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_button, "field 'searchButton' and method 'onSearch'");
    target.searchButton = Utils.castView(view, R.id.search_button, "field 'searchButton'", RectCheckView.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });

    // The dimension is resolved through the source view's context, so the margin is in pixels for
    // that context's display.
    Resources resources = source.getContext().getResources();
    target.margin = resources.getDimensionPixelSize(R.dimen.l_size);
  }

  @Override
  public void unbind() {
    SearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languagesLayout = null;
    target.languageRecyclerView = null;
    target.searchLayout = null;
    target.searchLabel = null;
    target.flexBoxLayout = null;
    target.sectionsRecyclerView = null;
    target.topicsLabel = null;
    target.editText = null;
    target.cleanButton = null;
    target.searchButton = null;

    cleanButtonView.setOnClickListener(null);
    cleanButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}

/*
 * Wires a CardsFragment's recycler view and progress view from its inflated layout and clears them
 * again on unbind. Subclass bindings call this constructor first and this unbind last.
 */
package com.welrino.tags_for_promo.view.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrino.tags_for_promo.view.widget.ProgressView;
import com.sunraylabs.tags_for_promo.R;

public class CardsFragment_ViewBinding implements Unbinder {
  private CardsFragment target;

  public CardsFragment_ViewBinding(CardsFragment target, View source) {
    this.target = target;

    // Fails with an exception that names the field if the id is missing or the view has another
    // type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.cards_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.cards_progress_view, "field 'progressView'", ProgressView.class);
  }

  @Override
  public void unbind() {
    CardsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressView = null;
  }
}

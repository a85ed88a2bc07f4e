/*
 * Extends the cards binding for TopsFragment. The parent constructor binds the recycler and
 * progress views, and this one then adds the three tops buttons, their container and the tops
 * label. It keeps its own typed target, because the parent's is private.
 */
package com.welrino.tags_for_promo.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welrino.tags_for_promo.view.widget.RectCheckView;
import com.sunraylabs.tags_for_promo.R;

public final class TopsFragment_ViewBinding extends CardsFragment_ViewBinding {
  private TopsFragment target;

  public TopsFragment_ViewBinding(TopsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.topButton = Utils.findRequiredViewAsType(source, R.id.tops_1_button, "field 'topButton'", RectCheckView.class);
    target.sometimesButton = Utils.findRequiredViewAsType(source, R.id.tops_2_button, "field 'sometimesButton'", RectCheckView.class);
    target.rarelyButton = Utils.findRequiredViewAsType(source, R.id.tops_3_button, "field 'rarelyButton'", RectCheckView.class);
    // topsButtonsLayout is bound as a plain View, so no type check is made for it.
    target.topsButtonsLayout = Utils.findRequiredView(source, R.id.tops_buttons_layout, "field 'topsButtonsLayout'");
    target.topsTextView = Utils.findRequiredViewAsType(source, R.id.tops_text_view, "field 'topsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TopsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topButton = null;
    target.sometimesButton = null;
    target.rarelyButton = null;
    target.topsButtonsLayout = null;
    target.topsTextView = null;

    // The parent's unbind runs last, clearing the recycler and progress views and its own target
    // reference.
    super.unbind();
  }
}

/*
 * Fills a SettingsItemView's checkbox and label fields from its inflated children and nulls them
 * on unbind. After unbind, the row's listener setters have no checkbox to reach.
 */
package com.welrino.tags_for_promo.view.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlavo.common.view.widget.CircleCheckBox;
import com.sunraylabs.tags_for_promo.R;

public class SettingsItemView_ViewBinding implements Unbinder {
  private SettingsItemView target;

  public SettingsItemView_ViewBinding(SettingsItemView target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.item_checkbox, "field 'checkBox'", CircleCheckBox.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.item_text_view, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsItemView target = this.target;
    // Nulling target marks the binding as released, so a second unbind stops here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.textView = null;
  }
}
